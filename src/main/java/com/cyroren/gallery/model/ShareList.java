/*
 * Gson model of one page of shares. ShareFragment appends each later page's content into the first
 * page's list and asks for the next page after the add_time of the page's last entry.
 */
package com.cyroren.gallery.model;

import java.util.List;

/**
 * Gson model of the share list reply. add_time is in seconds.
 */
public class ShareList {
    public int code;
    public Data data;

    public static class Data {
        public List<Content> content;

        public static class Content {
            public long add_time;
            public int share_type;
            public int share_channel;
            public String share_title;
            public String share_desc;
            public String share_url;
            public String puzzle_img;
            public int liked_num;
            public List<String> puzzle_rank;
        }
    }
}
