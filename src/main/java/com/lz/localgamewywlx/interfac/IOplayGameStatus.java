package com.lz.localgamewywlx.interfac;

/**
 * 游戏状态的回调
 */
public interface IOplayGameStatus {

    /**
     * 游戏失败的时候回调这个
     */
     void onGameFailed(String mMsg,String qid);

    /**
     * 答对当前题目的时候会回调这个
     */
     void onGameSuccess();

    /**
     * 格子的点击事件回调这个
     */
    void onGridClick();

}
