/*
 * Has only getters, so its fields are set by reflection when Gson parses a reply; the status sits
 * beside the article fields in the same object.
 */
package com.lz.localgamewywlx.bean;

import java.io.Serializable;

/**
 * An article as the server sends it; its text fields come URL-encoded. It travels between screens as a Serializable extra.
 */
public class ArticleDetailBean implements Serializable {

    /**
     * An int, so a missing key leaves it 0.
     */
    private int status;
    private String aid;
    private String title;
    private String author;
    private String chaodai;
    private String zhengwen;
    private String zhushi;

    public int getStatus() {
        return status;
    }

    public String getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getChaodai() {
        return chaodai;
    }

    public String getZhengwen() {
        return zhengwen;
    }

    public String getZhushi() {
        return zhushi;
    }
}
