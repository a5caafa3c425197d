/*
 * Holds an explanation's text, lists of video and PPT strings, and a CountBean of int counts, all
 * exposed read-only.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class ExplainEntity {
    private String text;
    private List<String> video_list;
    private List<String> ppt;
    private CountBean count;

    public String getText() {
        return text;
    }

    public List<String> getVideo_list() {
        return video_list;
    }

    public List<String> getPpt() {
        return ppt;
    }

    public CountBean getCount() {
        return count;
    }

    /**
     * Its counters are public fields with no accessors and default to 0 when unset.
     */
    public static class CountBean {
        public int text;
        public int video;
        public int ppt;
        public int choose;
        public int fill;
    }
}
