/*
 * Implements CardBean, so card views can take it directly. Numbers the server sends, such as
 * counts and levels, are kept as strings, so callers parse or compare them as text. fills, grx,
 * cardxh, total_lv, user_level and the two next_level fields have getters only, so code sets them
 * only through parsing; the rest can also be written back.
 */
package com.lz.localgamewywlx.bean;

import com.lz.localgamewywlx.view.cardview.CardBean;

import java.util.List;

/**
 * A question as the server sends it (also the envelope of the next-question answers, with its
 * status and level fields) and as the wrong-answer book stores it. gameScene, resLayout,
 * userAnswer, answerRight and showDaAn are the app's own state and never come from the server.
 */
public class TiMuBean implements CardBean {

    /**
     * The only int from the server, so a missing key leaves it 0.
     */
    private int status;
    /**
     * tid and lv are writable strings, unlike user_level and total_lv.
     */
    private String tid;
    private String lv;
    private String timu;
    private String optiona;
    private String optionb;
    private String optionc;
    private String optiond;
    private String answer;
    private String jiexi;
    private String chuchu;
    private String word;
    private String tmtype;
    private String juzi;
    /**
     * The one list field; it is null when the reply has no fills key.
     */
    private List<Integer> fills;
    private String grx;
    private String cardxh;
    /**
     * total_cnt and ad_unlock_cnt are counts carried as strings, such as "10" and "3", and have
     * setters beside their getters.
     */
    private String total_cnt;
    private String ad_unlock_cnt;
    private String total_lv;
    private String user_level;
    /**
     * The two next-level flags are held as strings and are read-only.
     */
    private String next_level_must_vip;
    private String next_level_need_unlock;
    private String gameScene;
    /**
     * A layout resource id held in an int field, so it is 0 until set.
     */
    private int resLayout;
    private String userAnswer;
    /**
     * answerRight and showDaAn start false on every parsed question until the app sets them.
     */
    private boolean answerRight;
    private boolean showDaAn;

    public int getStatus() {
        return status;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public String getTimu() {
        return timu;
    }

    public void setTimu(String timu) {
        this.timu = timu;
    }

    public String getOptiona() {
        return optiona;
    }

    public void setOptiona(String optiona) {
        this.optiona = optiona;
    }

    public String getOptionb() {
        return optionb;
    }

    public void setOptionb(String optionb) {
        this.optionb = optionb;
    }

    public String getOptionc() {
        return optionc;
    }

    public void setOptionc(String optionc) {
        this.optionc = optionc;
    }

    public String getOptiond() {
        return optiond;
    }

    public void setOptiond(String optiond) {
        this.optiond = optiond;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getJiexi() {
        return jiexi;
    }

    public void setJiexi(String jiexi) {
        this.jiexi = jiexi;
    }

    public String getChuchu() {
        return chuchu;
    }

    public void setChuchu(String chuchu) {
        this.chuchu = chuchu;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTmtype() {
        return tmtype;
    }

    public void setTmtype(String tmtype) {
        this.tmtype = tmtype;
    }

    public String getJuzi() {
        return juzi;
    }

    public void setJuzi(String juzi) {
        this.juzi = juzi;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show on this object.
     */
    public List<Integer> getFills() {
        return fills;
    }

    public String getGrx() {
        return grx;
    }

    public String getCardxh() {
        return cardxh;
    }

    public String getTotal_cnt() {
        return total_cnt;
    }

    /**
     * Setters take strings too, so a caller writing a count must format it first.
     */
    public void setTotal_cnt(String total_cnt) {
        this.total_cnt = total_cnt;
    }

    public String getAd_unlock_cnt() {
        return ad_unlock_cnt;
    }

    public void setAd_unlock_cnt(String ad_unlock_cnt) {
        this.ad_unlock_cnt = ad_unlock_cnt;
    }

    public String getTotal_lv() {
        return total_lv;
    }

    public String getUser_level() {
        return user_level;
    }

    public String getNext_level_must_vip() {
        return next_level_must_vip;
    }

    public String getNext_level_need_unlock() {
        return next_level_need_unlock;
    }

    public String getGameScene() {
        return gameScene;
    }

    public void setGameScene(String gameScene) {
        this.gameScene = gameScene;
    }

    public int getResLayout() {
        return resLayout;
    }

    public void setResLayout(int resLayout) {
        this.resLayout = resLayout;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public boolean isAnswerRight() {
        return answerRight;
    }

    public void setAnswerRight(boolean answerRight) {
        this.answerRight = answerRight;
    }

    public boolean isShowDaAn() {
        return showDaAn;
    }

    public void setShowDaAn(boolean showDaAn) {
        this.showDaAn = showDaAn;
    }
}
