/*
 * Wraps one statistics id, fixed at construction and only read afterwards; IndexActivity keys
 * these by view path.
 */
package com.lz.localgamewywlx.bean;

/**
 * A view whose taps are counted, by its statistics id.
 */
public class TjPointBean {

    private String tjid;

    public TjPointBean(String tjid) {
        this.tjid = tjid;
    }

    public String getTjid() {
        return tjid;
    }
}
