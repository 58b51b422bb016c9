/*
 * Holds the server's VIP reply as fields read only through getters: a status, the isvip flag and
 * expire_date.
 */
package com.lz.localgamewywlx.bean;

/**
 * The user's VIP state from the server: isvip "1" is a VIP until expire_date.
 */
public class VipInfoBean {

    private int status;
    private String isvip;
    private String expire_date;

    public int getStatus() {
        return status;
    }

    public String getIsvip() {
        return isvip;
    }

    public String getExpire_date() {
        return expire_date;
    }
}
