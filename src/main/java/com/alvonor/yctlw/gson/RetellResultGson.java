/*
 * Holds one public result object with four public int scores: overall, integrity, pronunciation
 * and fluency.
 */
package com.alvonor.yctlw.gson;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class RetellResultGson {
    public ResultBean result;

    public static class ResultBean {
        public int overall;
        public int integrity;
        public int pronunciation;
        public int fluency;
    }
}
