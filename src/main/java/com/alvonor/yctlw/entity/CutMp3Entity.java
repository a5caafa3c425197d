/*
 * Holds a list of course items, each with an id, a course name, an int cur_mp3 and two URL
 * strings. Only cur_mp3 has a setter, so the other fields keep whatever values they were given
 * when the object was built.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class CutMp3Entity {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String course_name;
        private int cur_mp3;
        private String temp_url;
        private String video_url;

        public String getId() {
            return id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public int getCur_mp3() {
            return cur_mp3;
        }

        /**
         * cur_mp3 is the only field of ListBean that can be changed after construction.
         */
        public void setCur_mp3(int cur_mp3) {
            this.cur_mp3 = cur_mp3;
        }

        public String getTemp_url() {
            return temp_url;
        }

        public String getVideo_url() {
            return video_url;
        }
    }
}
