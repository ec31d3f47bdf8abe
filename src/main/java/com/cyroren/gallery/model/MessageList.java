/*
 * Gson model of one message list reply. data.content holds one entry per message, and fields
 * missing from the reply keep their Java defaults.
 */
package com.cyroren.gallery.model;

import java.util.List;

/**
 * Gson model of the message list reply. add_time is in seconds.
 */
public class MessageList {
    public int code;
    public Data data;

    public static class Data {
        public List<Content> content;

        public static class Content {
            public long message_id;
            public String share_url;
            /**
             * Multiply by 1000 before using it where milliseconds are expected, such as
             * java.util.Date.
             */
            public long add_time;
            public String title_img;
            public String user_head;
            public String user_name;
            public int source_type;
            public String title;
            public int share_channel;
        }
    }
}
