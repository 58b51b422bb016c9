/*
 * Carries the server's list of VIP wares: a status code plus items, each with a ware id, name and
 * price. All are read through getters only, and the price stays a string as sent.
 */
package com.lz.localgamewywlx.bean;

import java.util.List;

/**
 * The VIP wares on sale.
 */
public class VipWaresBean {

    private int status;
    private List<ItemsBean> items;

    public int getStatus() {
        return status;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {

        private String waresid;
        private String name;
        private String price;

        public String getWaresid() {
            return waresid;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }
    }
}
