/*
 * Reports a level passed or failed, with its TiMuBean.
 */
package com.lz.localgamewywlx.interfac;

import com.lz.localgamewywlx.bean.TiMuBean;

/**
 * 过关和失败的回调
 */
public interface IOnPassLevel {

    void onPassLevel(TiMuBean tiMuBean);

    void onFailedLevel(TiMuBean tiMuBean);

}
