/*
 * A read-only profile reply parsed by Gson; AccountActivity shows headurl and nickname only when
 * status is 0 and they are non-empty.
 */
package com.lz.localgamewywlx.bean;

/**
 * The signed-in user's profile; nickname and headurl come URL-encoded.
 */
public class UserInfoBean {

    private int status;
    private String headurl;
    private String nickname;

    public int getStatus() {
        return status;
    }

    public String getHeadurl() {
        return headurl;
    }

    public String getNickname() {
        return nickname;
    }
}
