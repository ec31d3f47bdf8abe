/*
 * Gson model. Callers read the count as data.content.unread, and it stays 0 when the reply leaves
 * it out.
 */
package com.cyroren.gallery.model;

/**
 * Gson model of the message status reply: the number of unread messages.
 */
public class MessageState {
    public int code;
    public Data data;

    public static class Data {
        public Content content;

        public static class Content {
            public int unread;
        }
    }
}
