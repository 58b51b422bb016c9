/*
 * Gson fills it from a sign-in reply; WxQrLoginActivity accepts only status 0, and IndexActivity
 * stores only the userid.
 */
package com.lz.localgamewywlx.bean;

/**
 * The signed-in account that a sign-in hands on; nickname and headurl come URL-encoded.
 */
public class UserAccountBean {

    private int status;
    private String userid;
    private String nickname;
    private String headurl;

    public int getStatus() {
        return status;
    }

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadurl() {
        return headurl;
    }
}
