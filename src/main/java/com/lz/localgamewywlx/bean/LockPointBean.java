/*
 * Immutable: all three values are set once in the constructor and only read afterwards; the lock
 * type stays a string, so it is compared as text such as "2".
 */
package com.lz.localgamewywlx.bean;

/**
 * A scene's lock: its type ("0" open, "1" an ad or VIP unlocks it, "2" only VIP) and whether it is open now.
 */
public class LockPointBean {

    private String scene;
    private String locktype;
    private boolean unlock;

    public LockPointBean(String scene, String locktype, boolean unlock) {
        this.scene = scene;
        this.locktype = locktype;
        this.unlock = unlock;
    }

    public String getScene() {
        return scene;
    }

    public String getLocktype() {
        return locktype;
    }

    public boolean isUnlock() {
        return unlock;
    }
}
