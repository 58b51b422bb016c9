// Stand-in for the maker's ad library (com.lz.lzadutis), which can't be had from a registry here: why an ad
// was not played. Error code -1 means the user closed the ad; other codes are real failures.
package com.lz.lzadutis.bean;

public class AdErrorBean {
    private final int errorCode;
    private final String errorMsg;

    public AdErrorBean(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "AdErrorBean{" + errorCode + ": " + errorMsg + "}";
    }
}
