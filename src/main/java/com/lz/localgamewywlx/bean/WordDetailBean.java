/*
 * Holds one word's detail reply: a status, the has_timu flag and a list of meaning entries, each
 * with a part of speech, a meaning and up to four example strings. The server fills every field
 * except showLiJu, which the client toggles through its setter to show or hide one entry's
 * examples. It starts false, so examples stay hidden until a setter call turns them on.
 */
package com.lz.localgamewywlx.bean;

import java.util.List;

/**
 * One word's meanings with their examples; the text fields come URL-encoded.
 */
public class WordDetailBean {

    private int status;
    /**
     * "1" when the word has practice questions.
     */
    private String has_timu;
    private List<ItemsBean> items;

    public int getStatus() {
        return status;
    }

    public String getHas_timu() {
        return has_timu;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {

        private String cixing;
        private String shiyi;
        private String liju1;
        private String liju2;
        private String liju3;
        private String liju4;
        /**
         * Whether the examples are shown (client only).
         */
        private boolean showLiJu;

        public String getCixing() {
            return cixing;
        }

        public String getShiyi() {
            return shiyi;
        }

        public String getLiju1() {
            return liju1;
        }

        public String getLiju2() {
            return liju2;
        }

        public String getLiju3() {
            return liju3;
        }

        public String getLiju4() {
            return liju4;
        }

        public boolean isShowLiJu() {
            return showLiJu;
        }

        /**
         * Only field with a setter; each entry keeps its own flag, so toggling one meaning leaves
         * the others as they were.
         */
        public void setShowLiJu(boolean showLiJu) {
            this.showLiJu = showLiJu;
        }
    }
}
