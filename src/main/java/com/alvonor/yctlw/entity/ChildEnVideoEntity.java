/*
 * Holds a list of children, each carrying only a video URL string, plus an int pager position kept
 * beside that list.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class ChildEnVideoEntity {
    private List<Child> childList;
    /**
     * Stored independently of childList; nothing here keeps it within the list's bounds. It
     * defaults to 0 when never set.
     */
    private int pagerPosition;

    public List<Child> getChildList() {
        return childList;
    }

    public void setChildList(List<Child> childList) {
        this.childList = childList;
    }

    public int getPagerPosition() {
        return pagerPosition;
    }

    public void setPagerPosition(int pagerPosition) {
        this.pagerPosition = pagerPosition;
    }

    public static class Child {
        private String videoUrl;

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}
