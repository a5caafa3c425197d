/*
 * Data holder with a list of ListBean entries and a string-to-string map. Each entry holds several
 * text fields and a nested list of ExpBean items, which carry three text fields of their own. Only
 * the picture fields and an entry's exp list have setters, so they are the only values code can
 * replace after the object is built.
 */
package com.alvonor.yctlw.gson;

import java.util.List;
import java.util.Map;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ChildEnglishGson {
    private List<ListBean> list;
    private Map<String, String> mp3;

    public List<ListBean> getList() {
        return list;
    }

    public Map<String, String> getMp3() {
        return mp3;
    }

    public static class ListBean {
        private String word;
        private String word_lower;
        private String mp3;
        private String picture;
        private String lower_picture;
        private String video_url;
        private List<ExpBean> exp;

        public String getWord() {
            return word;
        }

        public String getWord_lower() {
            return word_lower;
        }

        public String getMp3() {
            return mp3;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getLower_picture() {
            return lower_picture;
        }

        public String getVideo_url() {
            return video_url;
        }

        public List<ExpBean> getExp() {
            return exp;
        }

        /**
         * Stores the given list itself, not a copy, so later changes to that list show through
         * getExp.
         */
        public void setExp(List<ExpBean> exp) {
            this.exp = exp;
        }

        public static class ExpBean {
            private String word;
            private String mp3;
            private String picture;

            public String getWord() {
                return word;
            }

            public String getMp3() {
                return mp3;
            }

            public String getPicture() {
                return picture;
            }

            public void setPicture(String picture) {
                this.picture = picture;
            }
        }
    }
}
