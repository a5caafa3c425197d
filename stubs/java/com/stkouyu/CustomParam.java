package com.stkouyu;

/**
 * Stand-in for the SkEgn oral-evaluation SDK's extra request parameter (written from this app's
 * calls; the SDK is proprietary and not served): a name and an int value sent with the request.
 */
public class CustomParam {
    final String name;
    final int value;

    public CustomParam(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
