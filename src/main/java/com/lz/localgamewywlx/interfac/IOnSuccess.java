/*
 * No-argument callback signalling that an operation succeeded.
 */
package com.lz.localgamewywlx.interfac;

/**
 * 成功的操作
 */
public interface IOnSuccess {
    void onSuccess();
}
