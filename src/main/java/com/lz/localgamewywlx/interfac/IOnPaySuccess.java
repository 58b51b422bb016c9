/*
 * No-argument callback signalling a successful payment.
 */
package com.lz.localgamewywlx.interfac;

/**
 * 支付成功的回调
 */
public interface IOnPaySuccess {

    void onSuccess();
}
