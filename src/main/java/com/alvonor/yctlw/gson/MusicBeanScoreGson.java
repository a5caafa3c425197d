/*
 * Holds one read-only double, num, which is 0.0 when never set.
 */
package com.alvonor.yctlw.gson;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class MusicBeanScoreGson {
    private double num;

    public double getNum() {
        return num;
    }
}
