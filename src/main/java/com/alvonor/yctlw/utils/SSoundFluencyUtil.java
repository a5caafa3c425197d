/*
 * Serializable holder for integer overall, speed and pause fluency scores.
 */
package com.alvonor.yctlw.utils;

import java.io.Serializable;

public class SSoundFluencyUtil implements Serializable {
    public int overall;
    public int speed;
    public int pause;
}
