/*
 * Mutable record for one scheduled local push: key, time, message and repeat interval, plus an
 * attached Runnable.
 */
package com.platform.onepush.service.db;

/**
 * 本地推送数据结构
 */
public class LocalPushData {
    private String key;
    private long time;
    private String message;
    private int repeatInterval;
    /**
     * Held only in memory: LocalPushDBHelper neither stores nor restores it, and toString leaves
     * it out.
     */
    private Runnable runnable;

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public long getTime() {
        return time;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        String info = "";
        info += getKey();
        info += "|" + getTime();
        info += "|" + getMessage();
        info += "|" + getRepeatInterval();
        return info;
    }
}
