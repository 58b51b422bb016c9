/*
 * Gson fills it from a level's reply: a status and a list of items, each with an id, title, author
 * and lock type; there are only getters.
 */
package com.lz.localgamewywlx.bean;

import java.util.List;

/**
 * The articles of one recite level; their text fields come URL-encoded.
 */
public class BeiMoListBean {

    /**
     * An int, so a missing key reads as 0.
     */
    private int status;
    /**
     * Null if the reply has no items key.
     */
    private List<ItemsBean> items;

    public int getStatus() {
        return status;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {

        private String aid;
        private String title;
        private String author;
        /**
         * "1": unlocked by an ad, "2": VIP only, anything else: open.
         */
        private String locktype;

        public String getAid() {
            return aid;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getLocktype() {
            return locktype;
        }
    }
}
