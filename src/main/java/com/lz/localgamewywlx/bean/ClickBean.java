/*
 * A mutable pair of strings: a method name and its config, kept as unparsed JSON text.
 */
package com.lz.localgamewywlx.bean;

/**
 * What ClickUtil opens: the method's name and its JSON config.
 */
public class ClickBean {

    private String method;
    private String config;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
