/*
 * Holds a word list reply whose items carry the word, part of speech, meaning and locktype. The
 * server fills status and items. rowItems is never filled by the server and stays null until the
 * client groups items into rows and sets them through setRowItems.
 */
package com.lz.localgamewywlx.bean;

import java.util.List;

/**
 * The function or content word list; its text fields come URL-encoded. The content word grid also
 * uses it as one row of up to four words (rowItems, client only).
 */
public class XuCiShiCiListBean {

    private int status;
    private List<ItemsBean> items;
    private List<ItemsBean> rowItems;

    public int getStatus() {
        return status;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public List<ItemsBean> getRowItems() {
        return rowItems;
    }

    /**
     * Stores the given list by reference; later changes to that list show through getRowItems.
     */
    public void setRowItems(List<ItemsBean> rowItems) {
        this.rowItems = rowItems;
    }

    public static class ItemsBean {

        private String word;
        private String cixing;
        private String shiyi;
        /**
         * "1": unlocked by an ad or VIP, "2": VIP only, anything else: open.
         */
        private String locktype;

        public String getWord() {
            return word;
        }

        public String getCixing() {
            return cixing;
        }

        public String getShiyi() {
            return shiyi;
        }

        public String getLocktype() {
            return locktype;
        }
    }
}
