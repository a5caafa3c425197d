/*
 * Serializable result that holds per-character details, a fluency breakdown, and integer overall,
 * accuracy and integrity scores.
 */
package com.alvonor.yctlw.utils;

import java.io.Serializable;
import java.util.List;

public class SSoundResultUtil implements Serializable{
    public List<SSoundDetailUtil> details;
    public SSoundFluencyUtil fluency;
    public int overall;
    public int accuracy;
    public int integrity;
}
