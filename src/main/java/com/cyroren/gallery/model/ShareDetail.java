/*
 * Gson model whose content has no fields, so only code is read from the reply.
 */
package com.cyroren.gallery.model;

/**
 * Gson model of the share detail reply.
 */
public class ShareDetail {
    public int code;
    public Data data;

    public static class Data {
        public Content content;

        public static class Content {
        }
    }
}
