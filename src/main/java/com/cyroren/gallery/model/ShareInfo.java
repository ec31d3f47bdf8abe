/*
 * Gson model of a saved share. After a code of 0 or 604, callers read data.content for the share's
 * id, title, description and link.
 */
package com.cyroren.gallery.model;

/**
 * Gson model of the save-share reply. Codes 0 and 604 both mean the share was saved.
 */
public class ShareInfo {
    public int code;
    public Data data;

    public static class Data {
        public Content content;

        public static class Content {
            public int share_id;
            public String share_title;
            public String share_desc;
            public String share_url;
        }
    }
}
