/*
 * Click callback taking any number of untyped arguments.
 */
package com.lz.localgamewywlx.interfac;

/**
 * 按钮的点击事件回调
 */
public interface IOnBtnClick {
    void onClick(Object... obj);
}
