package com.torleria.spointApp.interfaces;

/**
 * A notification was marked read; the screen recounts the unread ones.
 */
public interface NotificationCallBack {
    void setCounter();
}
