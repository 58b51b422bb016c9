// Stand-in for the maker's ad library (com.lz.lzadutis), which can't be had from a registry here: what a
// finished rewarded ad reports (ad type, ad slot code id, how often the ad was clicked).
package com.lz.lzadutis.bean;

public class AdSuccessBean {
    private final String type;
    private final String codeid;
    private final int clickCnt;

    public AdSuccessBean(String type, String codeid, int clickCnt) {
        this.type = type;
        this.codeid = codeid;
        this.clickCnt = clickCnt;
    }

    public String getType() {
        return type;
    }

    public String getCodeid() {
        return codeid;
    }

    public int getClickCnt() {
        return clickCnt;
    }
}
