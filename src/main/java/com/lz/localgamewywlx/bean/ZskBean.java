/*
 * Carries one page of knowledge cards with its counts and lock type, all read through getters. The
 * counts stay strings as sent, so callers must parse them and handle a missing or non-numeric
 * value themselves.
 */
package com.lz.localgamewywlx.bean;

import java.util.List;

/**
 * A page of knowledge cards. The counts come as numeric strings; nextpage_locktype is "1" when
 * the cards after this page unlock by an ad, "2" when by VIP, otherwise no lock follows.
 */
public class ZskBean {

    private int status;
    private String total_cnt;
    private String unlock_cnt;
    private String nextpage_locktype;
    private String ad_unlock_cnt;
    private List<TiMuBean> items;

    public int getStatus() {
        return status;
    }

    public String getTotal_cnt() {
        return total_cnt;
    }

    public String getUnlock_cnt() {
        return unlock_cnt;
    }

    public String getNextpage_locktype() {
        return nextpage_locktype;
    }

    public String getAd_unlock_cnt() {
        return ad_unlock_cnt;
    }

    public List<TiMuBean> getItems() {
        return items;
    }
}
