/*
 * Holds Mp3Util items plus a separate int count, defaulting to 0.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.Mp3Util;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class Mp3UtilGson {
    public int count;
    public List<Mp3Util> list;
}
