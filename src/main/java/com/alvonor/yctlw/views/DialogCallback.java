/*
 * Callback with two outcomes: onSucc receives a String, onFault carries nothing.
 */
package com.alvonor.yctlw.views;

public interface DialogCallback {
    public void onSucc(String text);
    public void onFault();
}
