/*
 * Gson fills these public fields by name. Data and Content mirror the reply's nesting, so callers
 * read data.content.
 */
package com.cyroren.gallery.model;

/**
 * Gson model of the server login reply: code 0 means the login succeeded.
 */
public class LoginInfoModel {
    public int code;
    public Data data;

    public static class Data {
        public Content content;

        public static class Content {
            public String xkauth;
            public String head_url;
            public int user_id;
            public String user_name;
        }
    }
}
