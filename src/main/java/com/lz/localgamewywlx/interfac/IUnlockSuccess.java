package com.lz.localgamewywlx.interfac;

/**
 * 解锁成功的回调
 */
public interface IUnlockSuccess {
    /**
     * The int unlockType is passed along with the success signal.
     */
    void onSuccess(int unlockType);
}
