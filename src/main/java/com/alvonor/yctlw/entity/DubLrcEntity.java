/*
 * Holds one dubbing lesson as an info block (type, unit name, thumbnail, two video URLs, parent
 * id) and a list of timed lines. Each line carries start and end strings, English and Chinese text
 * and role data. Apart from the downloadEntity setter and the start/end setters, values are
 * read-only once the object is built.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.dao.DownloadEntity;

import java.util.List;

public class DubLrcEntity {
    private InfoBean info;
    private List<TimeBean> time;

    public InfoBean getInfo() {
        return info;
    }

    public List<TimeBean> getTime() {
        return time;
    }

    public static class InfoBean {
        private String question_type;
        private String unit_name;
        private String video_thumb;
        /**
         * Two separate video URLs are kept; nothing here chooses between video_url and video_url2.
         */
        private String video_url;
        private String video_url2;
        /**
         * 视频所在单元的id（视频列表按它请求）
         */
        private String parent_id;
        /**
         * It can only be written here, through setDownloadEntity; InfoBean offers no getter for
         * it.
         */
        private DownloadEntity downloadEntity;

        public String getQuestion_type() {
            return question_type;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public String getParent_id() {
            return parent_id;
        }

        public String getVideo_thumb() {
            return video_thumb;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String getVideo_url2() {
            return video_url2;
        }

        public void setDownloadEntity(DownloadEntity downloadEntity) {
            this.downloadEntity = downloadEntity;
        }
    }

    public static class TimeBean {
        /**
         * Start and end are kept as strings; turning them into times or numbers is left to the
         * caller.
         */
        private String start;
        private String end;
        private String en;
        private String cn;
        private String make;
        private String comment;
        private String role;

        public String getStart() {
            return start;
        }

        /**
         * start and end are the only TimeBean fields with setters, so they are the only ones that
         * can be adjusted after construction.
         */
        public void setStart(String start) {
            this.start = start;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public String getEn() {
            return en;
        }

        public String getCn() {
            return cn;
        }

        public String getMake() {
            return make;
        }

        public String getComment() {
            return comment;
        }

        public String getRole() {
            return role;
        }
    }
}
