/*
 * Gson fills a status and the question list, each item a TiMuBean; items is null without that key.
 */
package com.lz.localgamewywlx.bean;

import java.util.List;

/**
 * The questions of an article's quiz.
 */
public class CeYanBean {

    private int status;
    private List<TiMuBean> items;

    public int getStatus() {
        return status;
    }

    public List<TiMuBean> getItems() {
        return items;
    }
}
