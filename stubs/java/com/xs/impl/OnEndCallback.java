package com.xs.impl;

import com.constraint.ResultBody;

/**
 * Stand-in for the SingSound evaluation SDK's end callback (written from this app's calls).
 * Called on the engine thread after each evaluation ends.
 */
public interface OnEndCallback {
    void onEnd(ResultBody body);
}
