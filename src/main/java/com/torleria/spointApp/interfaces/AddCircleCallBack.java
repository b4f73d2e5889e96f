package com.torleria.spointApp.interfaces;

/**
 * The add card of the home screen's member strip was tapped.
 */
public interface AddCircleCallBack {
    void clickOnAdd();
}
