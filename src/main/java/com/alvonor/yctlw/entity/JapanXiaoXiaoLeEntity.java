/*
 * Holds a list of children, each with an int id, a Japanese text string, an MP3 URL, an int show
 * type and a boolean show flag, all mutable through plain setters.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class JapanXiaoXiaoLeEntity {
    private List<Child> childList;

    public List<Child> getChildList() {
        return childList;
    }

    public void setChildList(List<Child> childList) {
        this.childList = childList;
    }

    public static class Child {
        /**
         * The id is an int that defaults to 0. Nothing here keeps ids unique across childList.
         */
        private int childId;
        private String japan;
        private String mp3Url;
        /**
         * A plain int with no defined set of values in this class.
         */
        private int showType;
        /**
         * Defaults to false; it is read through isShow and written through setShow.
         */
        private boolean isShow;

        public int getChildId() {
            return childId;
        }

        public void setChildId(int childId) {
            this.childId = childId;
        }

        public String getJapan() {
            return japan;
        }

        public void setJapan(String japan) {
            this.japan = japan;
        }

        public String getMp3Url() {
            return mp3Url;
        }

        public void setMp3Url(String mp3Url) {
            this.mp3Url = mp3Url;
        }

        public int getShowType() {
            return showType;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setShow(boolean isShow) {
            this.isShow = isShow;
        }
    }
}
