// Stand-in for the app's HTTP API and its storage uploads: an in-process server on 127.0.0.1 that does their work for runs here.
package com.cyroren.gallery.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The API the app calls, on 127.0.0.1: {@link #start()} binds a free port (the one gallery.api.base already names
 * when it is free, since the app reads that property once) and points gallery.api.base at it, and gallery.upload.host
 * too: it takes the storage SDK's form uploads (a multipart POST to /) and serves the stored files under /files/.
 * Answers are {"code":0,"data":{"content":...}}, except the coordinate service, which answers {"code":200,"data":[...]}.
 * Users, shares, messages and uploaded files live in memory per server.
 */
public final class ApiStandIn {

    public static final String BASE_PROPERTY = "gallery.api.base";
    public static final String UPLOAD_PROPERTY = "gallery.upload.host";

    /** Where shared pages are published. */
    private static final String SHARE_PAGE = "http://m.photogallery.example/share/puzzle?share_id=";

    /** Storage keys that sign the upload tokens. */
    private static final String ACCESS_KEY = "standin-access-key";
    private static final String SECRET_KEY = "standin-secret-key";

    /** A coordinate gets the nearest place's city within CITY_KM, and its district, street and POI within POI_KM. */
    private static final double CITY_KM = 50;
    private static final double POI_KM = 3;

    /** country|province|city|district|street|poi_name|poi_type|lat|lon */
    private static final String PLACES = """
            中国|北京市|北京市|东城区|景山前街|故宫博物院|风景名胜|39.9163|116.3972
            中国|北京市|北京市|朝阳区|建国门外大街|国贸商城|购物服务|39.9087|116.4599
            中国|北京市|北京市|海淀区|新建宫门路|颐和园|风景名胜|39.9999|116.2755
            中国|北京市|北京市|延庆区|京藏高速|八达岭长城|风景名胜|40.3594|116.0200
            中国|天津市|天津市|河北区|李公祠大街|天津之眼|风景名胜|39.1530|117.1800
            中国|上海市|上海市|黄浦区|中山东一路|外滩|风景名胜|31.2400|121.4900
            中国|上海市|上海市|浦东新区|申迪西路|上海迪士尼度假区|风景名胜|31.1440|121.6570
            中国|重庆市|重庆市|渝中区|民族路|解放碑|购物服务|29.5570|106.5770
            中国|广东省|广州市|海珠区|阅江西路|广州塔|风景名胜|23.1064|113.3245
            中国|广东省|深圳市|福田区|福中三路|深圳市民中心|科教文化服务|22.5430|114.0580
            中国|广东省|深圳市|南山区|滨海大道|深圳湾公园|风景名胜|22.5130|113.9450
            中国|广东省|珠海市|香洲区|情侣中路|珠海渔女|风景名胜|22.2700|113.5800
            中国|香港特别行政区|香港|油尖旺区|梳士巴利道|尖沙咀海滨长廊|风景名胜|22.2940|114.1720
            中国|台湾省|台北市|信义区|信义路五段|台北101|购物服务|25.0340|121.5645
            中国|浙江省|杭州市|西湖区|北山街|西湖|风景名胜|30.2460|120.1450
            中国|浙江省|宁波市|海曙区|天一街|天一阁|风景名胜|29.8730|121.5430
            中国|江苏省|南京市|玄武区|石象路|中山陵|风景名胜|32.0640|118.8480
            中国|江苏省|苏州市|姑苏区|东北街|拙政园|风景名胜|31.3240|120.6260
            中国|四川省|成都市|成华区|熊猫大道|成都大熊猫繁育研究基地|风景名胜|30.7330|104.1450
            中国|四川省|阿坝藏族羌族自治州|九寨沟县|九寨沟景区路|九寨沟|风景名胜|33.2600|103.9180
            中国|陕西省|西安市|碑林区|南大街|西安城墙|风景名胜|34.2600|108.9450
            中国|陕西省|西安市|临潼区|秦陵北路|秦始皇兵马俑博物馆|风景名胜|34.3850|109.2790
            中国|湖北省|武汉市|武昌区|蛇山西山坡特1号|黄鹤楼|风景名胜|30.5450|114.3020
            中国|湖南省|长沙市|岳麓区|登高路|岳麓山|风景名胜|28.1830|112.9360
            中国|湖南省|张家界市|武陵源区|金鞭溪|张家界国家森林公园|风景名胜|29.3250|110.4340
            中国|云南省|昆明市|五华区|翠湖南路|翠湖公园|风景名胜|25.0480|102.7050
            中国|云南省|丽江市|古城区|新华街|丽江古城|风景名胜|26.8720|100.2330
            中国|云南省|大理白族自治州|大理市|复兴路|大理古城|风景名胜|25.6930|100.1600
            中国|广西壮族自治区|桂林市|象山区|滨江路|象鼻山|风景名胜|25.2680|110.2960
            中国|海南省|三亚市|天涯区|天涯路|天涯海角|风景名胜|18.2920|109.3510
            中国|福建省|厦门市|思明区|龙头路|鼓浪屿|风景名胜|24.4470|118.0660
            中国|山东省|青岛市|市南区|太平路|栈桥|风景名胜|36.0610|120.3170
            中国|山东省|泰安市|泰山区|红门路|泰山|风景名胜|36.2550|117.1010
            中国|河南省|洛阳市|洛龙区|龙门大道|龙门石窟|风景名胜|34.5560|112.4700
            中国|黑龙江省|哈尔滨市|道里区|中央大街|中央大街步行街|风景名胜|45.7760|126.6170
            中国|辽宁省|大连市|沙河口区|中山路|星海广场|风景名胜|38.8780|121.5850
            中国|西藏自治区|拉萨市|城关区|北京中路|布达拉宫|风景名胜|29.6550|91.1170
            中国|新疆维吾尔自治区|乌鲁木齐市|天山区|解放南路|新疆国际大巴扎|购物服务|43.7760|87.6280
            中国|甘肃省|酒泉市|敦煌市|莫高窟路|莫高窟|风景名胜|40.0420|94.8090
            中国|安徽省|黄山市|黄山区|汤口镇|黄山风景区|风景名胜|30.1300|118.1700
            日本|东京都|东京|台东区|浅草二丁目|浅草寺|风景名胜|35.7148|139.7967
            日本|京都府|京都|东山区|清水一丁目|清水寺|风景名胜|34.9949|135.7850
            韩国|首尔特别市|首尔|钟路区|社稷路|景福宫|风景名胜|37.5796|126.9770
            泰国|曼谷|曼谷|帕那空县|那拉廷路|大皇宫|风景名胜|13.7500|100.4913
            新加坡|新加坡|新加坡|市中心|浮尔顿路|鱼尾狮公园|风景名胜|1.2868|103.8545
            法国|法兰西岛大区|巴黎|第七区|战神广场|埃菲尔铁塔|风景名胜|48.8584|2.2945
            英国|英格兰|伦敦|威斯敏斯特|议会广场|大本钟|风景名胜|51.5007|-0.1246
            美国|纽约州|纽约|曼哈顿|百老汇大道|时代广场|风景名胜|40.7580|-73.9855
            美国|加利福尼亚州|旧金山|要塞区|金门大桥路|金门大桥|风景名胜|37.8199|-122.4783
            澳大利亚|新南威尔士州|悉尼|悉尼市|便利朗角|悉尼歌剧院|风景名胜|-33.8568|151.2153
            """;

    private final HttpServer server;
    private final ExecutorService threads;
    private final Map<String, Function<Map<String, Object>, Object>> routes = new HashMap<>();
    private final List<String[]> places = new ArrayList<>();

    private final Map<String, User> usersByThirdId = new HashMap<>();
    private final Map<Integer, User> usersById = new HashMap<>();
    private final List<Share> shares = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Long> imageCounts = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private Map<String, Object> lunarCalendar;
    private int lunarVersion;
    private int nextShareId = 1;
    private int nextMessageId = 1;

    private ApiStandIn(HttpServer server) {
        this.server = server;
        for (String line : PLACES.split("\n")) {
            places.add(line.split("\\|"));
        }
        routes.put("/userImage/getImageAddressByCoordinate", this::imageAddress);
        routes.put("/userimage/getAlbumAutoName", this::albumAutoName);
        routes.put("/utils/getLunarAll", this::lunarAll);
        routes.put("/stats/saveImageCount", this::saveImageCount);
        routes.put("/user/loginuser", this::loginUser);
        routes.put("/message/getStatus", this::messageStatus);
        routes.put("/message/getMessageList", this::messageList);
        routes.put("/share/saveShareInfo", this::saveShareInfo);
        routes.put("/share/getShareList", this::shareList);
        routes.put("/share/getShareInfo", this::shareInfo);
        routes.put("/share/cancelShare", this::cancelShare);
        routes.put("/share/shareLiked", this::shareLiked);
        routes.put("/qiniuApi/getUploadToken", this::uploadToken);
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(threads);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiStandIn start() {
        InetAddress loopback;
        try {
            loopback = InetAddress.getByName("127.0.0.1");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        HttpServer server = null;
        String previous = System.getProperty(BASE_PROPERTY, "");
        if (previous.startsWith("http://127.0.0.1:")) {
            try {
                int port = Integer.parseInt(previous.substring("http://127.0.0.1:".length()));
                server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            } catch (IOException | NumberFormatException e) {
                server = null;
            }
        }
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ApiStandIn api = new ApiStandIn(server);
        System.setProperty(BASE_PROPERTY, api.baseUrl());
        System.setProperty(UPLOAD_PROPERTY, api.baseUrl().substring("http://".length()));
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/") && exchange.getRequestMethod().equals("POST")) {
            upload(exchange);
            return;
        }
        if (path.startsWith("/files/")) {
            byte[] file;
            synchronized (this) {
                file = files.get(path.substring("/files/".length()));
            }
            String type = file == null ? null : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file));
            boolean mp4 = file != null && file.length > 8 && new String(file, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp");
            send(exchange, file == null ? 404 : 200, mp4 ? "video/mp4" : type == null ? "application/octet-stream" : type,
                    file == null ? new byte[0] : file);
            return;
        }
        Function<Map<String, Object>, Object> route = routes.get(exchange.getRequestURI().getPath());
        Object answer;
        if (route == null) {
            answer = fail(404, "no such endpoint");
        } else {
            try {
                Map<String, Object> params = params(exchange);
                synchronized (this) {
                    answer = route.apply(params);
                }
            } catch (RuntimeException e) {
                answer = fail(400, String.valueOf(e));
            }
        }
        send(exchange, route == null ? 404 : 200, "application/json; charset=utf-8",
                JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The query parameters, then the body: a JSON object's fields, or form pairs. The app sends some form values
     * as raw JSON (data=[...]), so a value that starts like JSON is kept as it is.
     */
    private static Map<String, Object> params(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new HashMap<>();
        putForm(params, exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            params.putAll(JSON.parseObject(body));
        } else {
            putForm(params, body);
        }
        return params;
    }

    private static void putForm(Map<String, Object> params, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            boolean json = value.startsWith("[") || value.startsWith("{");
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    json ? value : URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String str(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static long num(Map<String, Object> params, String key) {
        String value = str(params, key);
        return value.isEmpty() ? 0 : new BigDecimal(value).longValue();
    }

    private static JSONArray array(Object value) {
        return value instanceof JSONArray ? (JSONArray) value : JSON.parseArray(String.valueOf(value));
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object content) {
        return obj("code", 0, "data", obj("content", content));
    }

    private static Map<String, Object> fail(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- places ----

    /** data=[{"id","lng","lat"}] -> {"code":200,"data":[address of each coordinate near a known place]}. */
    private Object imageAddress(Map<String, Object> params) {
        List<Object> found = new ArrayList<>();
        for (Object item : array(params.get("data"))) {
            JSONObject photo = (JSONObject) item;
            double lat = photo.getDoubleValue("lat");
            double lng = photo.getDoubleValue("lng");
            String[] nearest = null;
            double nearestKm = CITY_KM;
            for (String[] place : places) {
                double km = distanceKm(lat, lng, Double.parseDouble(place[7]), Double.parseDouble(place[8]));
                if (km <= nearestKm) {
                    nearest = place;
                    nearestKm = km;
                }
            }
            if (nearest == null) {
                continue;
            }
            boolean atPlace = nearestKm <= POI_KM;
            found.add(obj("id", photo.getString("id"), "coordinate", photo.getString("lng") + "," + photo.getString("lat"),
                    "longitude", photo.getString("lng"), "latitude", photo.getString("lat"),
                    "country", nearest[0], "province", nearest[1], "city", nearest[2],
                    "district", atPlace ? nearest[3] : "", "street", atPlace ? nearest[4] : "",
                    "poi_name", atPlace ? nearest[5] : "", "poi_type", atPlace ? nearest[6] : ""));
        }
        return obj("code", 200, "data", found);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    // ---- album names ----

    /**
     * {"from","data":[{"city","poiName","poiType","date"(s)}]} -> "<place>·<time>", or the time alone when no photo
     * has a city. The place is a scenic spot that at least half of the located photos show, else the most frequent
     * city (without 市). The time is the festival or the date for one day, else the month, the season (spring from
     * March; January and February belong to the winter of the year before), the year, or the span of years.
     */
    private Object albumAutoName(Map<String, Object> params) {
        JSONArray photos = array(params.get("data"));
        if (photos == null || photos.isEmpty()) {
            return fail(400, "no photos");
        }
        Map<String, Integer> cities = new LinkedHashMap<>();
        Map<String, Integer> spots = new LinkedHashMap<>();
        int located = 0;
        long first = Long.MAX_VALUE;
        long last = Long.MIN_VALUE;
        for (Object item : photos) {
            JSONObject photo = (JSONObject) item;
            long date = photo.getLongValue("date");
            first = Math.min(first, date);
            last = Math.max(last, date);
            String city = photo.getString("city");
            if (city == null || city.isEmpty()) {
                continue;
            }
            located++;
            cities.merge(city, 1, Integer::sum);
            String spot = photo.getString("poiName");
            String type = photo.getString("poiType");
            if (spot != null && !spot.isEmpty() && type != null && type.contains("风景名胜")) {
                spots.merge(spot, 1, Integer::sum);
            }
        }
        String time = timeName(day(first), day(last));
        String place = mostFrequent(spots);
        if (place == null || spots.get(place) * 2 < located) {
            place = mostFrequent(cities);
            if (place != null && place.length() > 2 && place.endsWith("市")) {
                place = place.substring(0, place.length() - 1);
            }
        }
        return ok(place == null ? time : place + "·" + time);
    }

    private static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static String timeName(LocalDate first, LocalDate last) {
        if (first.equals(last)) {
            String festival = festival(Solar.fromYmd(first.getYear(), first.getMonthValue(), first.getDayOfMonth()));
            return first.getYear() + "年" + (festival.isEmpty() ? first.getMonthValue() + "月" + first.getDayOfMonth() + "日" : festival);
        }
        if (first.getYear() == last.getYear() && first.getMonthValue() == last.getMonthValue()) {
            return first.getYear() + "年" + first.getMonthValue() + "月";
        }
        LocalDate seasonStart = first.minusMonths(2);
        LocalDate lastSeasonStart = last.minusMonths(2);
        if (seasonStart.getYear() == lastSeasonStart.getYear()
                && (seasonStart.getMonthValue() - 1) / 3 == (lastSeasonStart.getMonthValue() - 1) / 3) {
            return seasonStart.getYear() + "年" + "春夏秋冬".charAt((seasonStart.getMonthValue() - 1) / 3) + "天";
        }
        if (first.getYear() == last.getYear()) {
            return first.getYear() + "年";
        }
        return first.getYear() + "-" + last.getYear() + "年";
    }

    private static String mostFrequent(Map<String, Integer> counts) {
        String best = null;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (best == null || entry.getValue() > counts.get(best)) {
                best = entry.getKey();
            }
        }
        return best;
    }

    // ---- lunar calendar ----

    /**
     * -> {"lunarv","calendar":{year:{month 1-12:{day:{"festival","lunarMonthName","lunarDayName"}}}}} for ten years
     * back to next year. lunarv is the last year covered, so it changes when the span moves on and only then.
     */
    private Object lunarAll(Map<String, Object> params) {
        int lastYear = LocalDate.now().getYear() + 1;
        if (lunarCalendar == null || lunarVersion != lastYear) {
            Map<String, Object> calendar = new LinkedHashMap<>();
            for (LocalDate d = LocalDate.of(lastYear - 11, 1, 1); d.getYear() <= lastYear; d = d.plusDays(1)) {
                Solar solar = Solar.fromYmd(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
                Lunar lunar = solar.getLunar();
                @SuppressWarnings("unchecked")
                Map<String, Object> year = (Map<String, Object>) calendar.computeIfAbsent(String.valueOf(d.getYear()), k -> new LinkedHashMap<>());
                @SuppressWarnings("unchecked")
                Map<String, Object> month = (Map<String, Object>) year.computeIfAbsent(String.valueOf(d.getMonthValue()), k -> new LinkedHashMap<>());
                month.put(String.valueOf(d.getDayOfMonth()), obj("festival", festival(solar),
                        "lunarMonthName", lunar.getMonthInChinese() + "月", "lunarDayName", lunar.getDayInChinese()));
            }
            lunarCalendar = calendar;
            lunarVersion = lastYear;
        }
        return ok(obj("lunarv", lunarVersion, "calendar", lunarCalendar));
    }

    /** The day's first festival: lunar ones (春节, 端午节...), then 清明节, then solar ones (元旦节, 国庆节, 母亲节...). */
    private static String festival(Solar solar) {
        Lunar lunar = solar.getLunar();
        List<String> names = new ArrayList<>(lunar.getFestivals());
        if ("清明".equals(lunar.getJieQi())) {
            names.add("清明节");
        }
        names.addAll(solar.getFestivals());
        return names.isEmpty() ? "" : names.get(0);
    }

    private Object saveImageCount(Map<String, Object> params) {
        imageCounts.put(str(params, "d_id"), num(params, "count"));
        return ok(obj("count", num(params, "count")));
    }

    // ---- users ----

    private static final class User {
        int id;
        String xkauth;
        String name;
    }

    /** {"third_type","third_token","third_uid"} -> the user of that third-party id, made on its first sign-in. */
    private Object loginUser(Map<String, Object> params) {
        String thirdType = str(params, "third_type");
        String platform = thirdType.equals("101") ? "QQ" : thirdType.equals("102") ? "微博" : thirdType.equals("103") ? "微信" : null;
        if (platform == null || str(params, "third_uid").isEmpty() || str(params, "third_token").isEmpty()) {
            return fail(401, "sign-in failed");
        }
        User user = usersByThirdId.get(thirdType + ":" + str(params, "third_uid"));
        if (user == null) {
            user = new User();
            user.id = 10001 + usersById.size();
            user.xkauth = UUID.randomUUID().toString().replace("-", "");
            user.name = platform + "用户" + user.id;
            usersByThirdId.put(thirdType + ":" + str(params, "third_uid"), user);
            usersById.put(user.id, user);
        }
        return ok(obj("user_id", user.id, "xkauth", user.xkauth, "user_name", user.name, "head_url", ""));
    }

    /** The user named by the common parameters u_id and xkauth, or null. */
    private User user(Map<String, Object> params) {
        User user = usersById.get((int) num(params, "u_id"));
        return user != null && user.xkauth.equals(str(params, "xkauth")) ? user : null;
    }

    // ---- shares ----

    private static final class Share {
        int id;
        User owner;
        long addTime;
        int type;
        int channel;
        String title;
        String desc;
        String url;
        String transId;
        String puzzleImg;
        int likedNum;

        Map<String, Object> json() {
            return obj("share_id", id, "add_time", addTime, "share_type", type, "share_channel", channel,
                    "share_title", title, "share_desc", desc, "share_url", url, "puzzle_img", puzzleImg,
                    "liked_num", likedNum, "puzzle_rank", new ArrayList<String>());
        }
    }

    /**
     * {"share_title","share_channel","trans_id","share_type" (2 video, 3 puzzle),"content_key","puzzle_img",...}
     * -> {"share_id","share_title","share_desc","share_url"}; code 604 when this user already shared the same photo
     * the same way, with that share.
     */
    private Object saveShareInfo(Map<String, Object> params) {
        User user = user(params);
        if (user == null) {
            return fail(401, "not signed in");
        }
        int type = (int) num(params, "share_type");
        int channel = (int) num(params, "share_channel");
        for (Share share : shares) {
            if (share.owner == user && share.type == type && share.channel == channel
                    && share.transId.equals(str(params, "trans_id"))) {
                Map<String, Object> answer = ok(share.json());
                answer.put("code", 604);
                return answer;
            }
        }
        Share share = new Share();
        share.id = nextShareId++;
        share.owner = user;
        share.addTime = now();
        share.type = type;
        share.channel = channel;
        share.title = str(params, "share_title");
        share.transId = str(params, "trans_id");
        share.desc = type == 2 ? user.name + "分享的照片视频" : user.name + "分享的拼图游戏";
        share.url = type == 2 ? fileUrl(str(params, "content_key")) : SHARE_PAGE + share.id;
        share.puzzleImg = fileUrl(str(params, "puzzle_img"));
        shares.add(share);
        return ok(share.json());
    }

    /** An upload key as the address where this server serves the uploaded file. */
    private String fileUrl(String key) {
        if (key.isEmpty() || key.equals("null")) {
            return "";
        }
        // The storage service serves stored files from a download domain bound to the bucket, not
        // from the upload host. In this stub, uploads and downloads both go to this one server,
        // under /files/.
        return key.startsWith("http://") || key.startsWith("https://") ? key : baseUrl() + "/files/" + key;
    }

    /** {"last_time"} -> the user's next 10 shares, newest first, older than last_time (0: from the newest). */
    private Object shareList(Map<String, Object> params) {
        User user = user(params);
        if (user == null) {
            return fail(401, "not signed in");
        }
        long lastTime = num(params, "last_time");
        List<Object> page = new ArrayList<>();
        for (int i = shares.size() - 1; i >= 0 && page.size() < 10; i--) {
            Share share = shares.get(i);
            if (share.owner == user && (lastTime <= 0 || share.addTime < lastTime)) {
                page.add(share.json());
            }
        }
        return ok(page);
    }

    private Share share(Map<String, Object> params, String key) {
        long id = num(params, key);
        for (Share share : shares) {
            if (share.id == id) {
                return share;
            }
        }
        return null;
    }

    /** {"share_id"} (the app's caller sends it as "last_time") -> that share. */
    private Object shareInfo(Map<String, Object> params) {
        Share share = share(params, params.containsKey("share_id") ? "share_id" : "last_time");
        return share == null ? fail(404, "no such share") : ok(share.json());
    }

    /** share_id -> the share is withdrawn; only its owner may. */
    private Object cancelShare(Map<String, Object> params) {
        Share share = share(params, "share_id");
        if (share == null || share.owner != user(params)) {
            return fail(404, "no such share");
        }
        shares.remove(share);
        return ok(obj("share_id", share.id));
    }

    /**
     * share_id -> one more like, and a message to the share's owner. This is what the shared page calls; no screen
     * of the app does, but it is where messages come from.
     */
    private Object shareLiked(Map<String, Object> params) {
        Share share = share(params, "share_id");
        if (share == null) {
            return fail(404, "no such share");
        }
        share.likedNum++;
        User liker = user(params);
        Message message = new Message();
        message.id = nextMessageId++;
        message.owner = share.owner;
        message.addTime = now();
        message.share = share;
        message.userName = liker == null ? "游客" : liker.name;
        messages.add(message);
        return ok(obj("liked_num", share.likedNum));
    }

    // ---- messages ----

    private static final class Message {
        int id;
        User owner;
        long addTime;
        Share share;
        String userName;
        boolean read;

        Map<String, Object> json() {
            return obj("message_id", id, "share_url", share.url, "add_time", addTime, "title_img", share.puzzleImg,
                    "user_head", "", "user_name", userName, "source_type", 2, "title", userName + "赞了你的分享",
                    "share_channel", share.channel);
        }
    }

    /** -> {"unread"}: the user's messages not yet listed. */
    private Object messageStatus(Map<String, Object> params) {
        User user = user(params);
        if (user == null) {
            return fail(401, "not signed in");
        }
        int unread = 0;
        for (Message message : messages) {
            if (message.owner == user && !message.read) {
                unread++;
            }
        }
        return ok(obj("unread", unread));
    }

    /** -> the user's messages, newest first; listing them reads them. */
    private Object messageList(Map<String, Object> params) {
        User user = user(params);
        if (user == null) {
            return fail(401, "not signed in");
        }
        List<Object> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (message.owner == user) {
                list.add(message.json());
                message.read = true;
            }
        }
        return ok(list);
    }

    // ---- uploads ----

    /** -> {"token","file_token"}: storage upload tokens for the picture and the file bucket, good for an hour. */
    private Object uploadToken(Map<String, Object> params) {
        long deadline = now() + 3600;
        return ok(obj("token", uploadToken("gallery-img", deadline), "file_token", uploadToken("gallery-file", deadline)));
    }

    /** access key : signature : policy, in the storage service's token form. */
    private static String uploadToken(String bucket, long deadline) {
        Base64.Encoder base64 = Base64.getUrlEncoder();
        String policy = base64.encodeToString(JSON.toJSONString(obj("scope", bucket, "deadline", deadline))
                .getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sign = base64.encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
            return ACCESS_KEY + ":" + sign + ":" + policy;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The storage SDK's form upload: multipart fields token (a token of {@link #uploadToken}, signed and not past its
     * deadline), key, crc32 (optional) and file. Keeps the file under its key (its hash when no key is given) and
     * answers {"hash","key"}; a bad token gives 401, a crc32 that does not match the file 406, as the storage does.
     */
    private void upload(HttpExchange exchange) throws IOException {
        Map<String, byte[]> fields = multipart(exchange);
        String token = fields.containsKey("token") ? new String(fields.get("token"), StandardCharsets.UTF_8) : "";
        byte[] file = fields.get("file");
        Object answer;
        int status = 200;
        if (!validToken(token)) {
            status = 401;
            answer = obj("error", "bad token");
        } else if (file == null) {
            status = 400;
            answer = obj("error", "file is empty");
        } else {
            CRC32 crc = new CRC32();
            crc.update(file);
            String hash = etag(file);
            String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : hash;
            if (fields.containsKey("crc32") && !new String(fields.get("crc32"), StandardCharsets.UTF_8).equals(String.valueOf(crc.getValue()))) {
                status = 406;
                answer = obj("error", "crc32 not match");
            } else {
                synchronized (this) {
                    // Every bucket's uploads land in this one map and are keyed only by their key,
                    // so the same key sent with a picture token and with a file token ends up as
                    // one file, and a second upload under a key replaces the first. The storage
                    // service keeps each bucket's files apart.
                    files.put(key, file);
                }
                answer = obj("hash", hash, "key", key);
            }
        }
        send(exchange, status, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> fields = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return fields;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char a byte, so indexes match the bytes
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headersStart = start + boundary.length() + 2;
            int next = text.indexOf("\r\n" + boundary, headersStart);
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = text.substring(headersStart, headersEnd);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                String field = headers.substring(name + 6, headers.indexOf('"', name + 6));
                byte[] value = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                fields.put(field, value);
            }
            start = next + 2;
        }
        return fields;
    }

    private static boolean validToken(String token) {
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY)) {
            return false;
        }
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        String bucket = policy.getString("scope");
        return uploadToken(bucket, policy.getLongValue("deadline")).equals(token) && policy.getLongValue("deadline") >= now();
    }

    /** The storage's file hash: 0x16 and the SHA-1 of a file up to 4 MB; else 0x96 and the SHA-1 of its 4 MB blocks' SHA-1s. */
    private static String etag(byte[] file) {
        try {
            int block = 4 << 20;
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest;
            byte prefix = 0x16;
            if (file.length <= block) {
                digest = sha1.digest(file);
            } else {
                prefix = (byte) 0x96;
                for (int i = 0; i < file.length; i += block) {
                    sha1.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(file, i, Math.min(file.length, i + block))));
                }
                digest = sha1.digest();
            }
            byte[] tag = new byte[digest.length + 1];
            tag[0] = prefix;
            System.arraycopy(digest, 0, tag, 1, digest.length);
            return Base64.getUrlEncoder().encodeToString(tag);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
