/*
 * Parsed lyric data: ar and ti strings plus the timed lines.
 */
package com.alvonor.yctlw.lrc;

import java.util.ArrayList;
import java.util.List;

public class LrcBean {
    public String ar;
    public String ti;
    /**
     * Starts as an empty list, so callers can read its size without a null check.
     */
    public List<LrcTimeItem> items=new ArrayList<>();
}
