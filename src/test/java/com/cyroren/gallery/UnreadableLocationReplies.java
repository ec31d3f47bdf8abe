/*
 * A local HTTP relay. start reads the API base address from the system property, listens on a free
 * local port and puts its own address into that property. pass then copies each request's method,
 * Content-Type and body to the earlier base and sends back that server's status, type and body.
 */
package com.cyroren.gallery;

import com.cyroren.gallery.host.ApiStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stands between the app and the API stand-in (start it after ApiStandIn, before the app runs): it passes every request
 * on, except that while {@link #unreadable} is set the coordinate service answers with no code.
 */
final class UnreadableLocationReplies {

    /**
     * volatile because the server's handler threads read it while the test thread sets it.
     */
    static volatile boolean unreadable;

    private UnreadableLocationReplies() {
    }

    static void start() throws IOException {
        String api = System.getProperty(ApiStandIn.BASE_PROPERTY);
        // Port 0 lets the system pick a free port, which getAddress then reports.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> pass(exchange, api));
        server.start();
        // The app has to read the property after this call, and ApiStandIn must have set it
        // before.
        System.setProperty(ApiStandIn.BASE_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void pass(HttpExchange exchange, String api) throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] answer;
        // Only this path is answered here, with status 200 and an empty data array; the query
        // string plays no part in the match.
        if (unreadable && exchange.getRequestURI().getPath().equals("/userImage/getImageAddressByCoordinate")) {
            answer = "{\"data\":[]}".getBytes(StandardCharsets.UTF_8);
        } else {
            HttpURLConnection c = (HttpURLConnection) new URL(api + exchange.getRequestURI()).openConnection();
            c.setRequestMethod(exchange.getRequestMethod());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null) {
                c.setRequestProperty("Content-Type", contentType);
            }
            if (request.length > 0) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(request);
                }
            }
            status = c.getResponseCode();
            type = c.getContentType();
            // Statuses of 400 and above come through the error stream, which can be null when
            // there is no body.
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                answer = in == null ? new byte[0] : in.readAllBytes();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // With HttpServer, a length of -1 means no body, while 0 would mean a chunked one.
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
