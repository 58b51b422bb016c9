/*
 * No-argument callback signalling that the soft keyboard is shown.
 */
package com.lz.localgamewywlx.interfac;

/**
 * 软键盘显示的回调
 */
public interface IOnSoftinputShow {
    void onShow();
}
