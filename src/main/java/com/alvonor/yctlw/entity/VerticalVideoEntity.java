/*
 * Wrapper for a list of Video items, each holding a video's attributes. Every Video field is a
 * String, including counts, durations, flags, ids and the score, so callers must parse any numeric
 * or boolean use and expect null for fields never set. Field names keep their underscores, and the
 * accessors carry them too (getVideo_m3u8, getCourse_name).
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class VerticalVideoEntity {


    /**
     * Null until set; getList returns the stored list itself, not a copy.
     */
    private List<Video> list;

    public List<Video> getList() {
        return list;
    }

    public void setList(List<Video> list) {
        this.list = list;
    }

    /**
     * Static nested class, so a Video can be built without a VerticalVideoEntity.
     */
    public static class Video {

        /**
         * video_m3u8 and video_url are separate address fields; this class never picks one over
         * the other.
         */
        private String video_m3u8;
        /**
         * A String, not a number, so sorting by it or doing arithmetic needs parsing first.
         */
        private String plays;//观看数
        /**
         * A raw string; no date parsing happens here.
         */
        private String updatetime;
        /**
         * Duration kept as text; its format is not checked.
         */
        private String video_time;
        private String course_name;//标题
        private String level_num;//级别+册别
        /**
         * A String, not a boolean, so callers must compare its text to test it.
         */
        private String is_dubbing;//是否是配音视频课
        private String video_thumb;
        private String validity;//有效期
        private String all_num;//总集数
        private String diff;//难度
        /**
         * unitid, sortid and level are independent strings; nothing links them to one another.
         */
        private String unitid;
        /**
         * A String, unlike the double scores in other entities, so totals need parsing first.
         */
        private String score; //浏览积分
        private String video_url;
        private String sortid;//详情id
        private String level;//级别id

        /**
         * Accessor order differs from field order; each field still has exactly one getter and one
         * setter.
         */
        public String getVideo_m3u8() {
            return video_m3u8;
        }

        public void setVideo_m3u8(String video_m3u8) {
            this.video_m3u8 = video_m3u8;
        }

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public String getVideo_thumb() {
            return video_thumb;
        }

        public void setVideo_thumb(String video_thumb) {
            this.video_thumb = video_thumb;
        }

        public String getPlays() {
            return plays;
        }

        public void setPlays(String plays) {
            this.plays = plays;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(String updatetime) {
            this.updatetime = updatetime;
        }

        public String getVideo_time() {
            return video_time;
        }

        public void setVideo_time(String video_time) {
            this.video_time = video_time;
        }

        public String getLevel_num() {
            return level_num;
        }

        public void setLevel_num(String level_num) {
            this.level_num = level_num;
        }

        public String getIs_dubbing() {
            return is_dubbing;
        }

        public void setIs_dubbing(String is_dubbing) {
            this.is_dubbing = is_dubbing;
        }

        public String getValidity() {
            return validity;
        }

        public void setValidity(String validity) {
            this.validity = validity;
        }

        public String getAll_num() {
            return all_num;
        }

        public void setAll_num(String all_num) {
            this.all_num = all_num;
        }

        public String getDiff() {
            return diff;
        }

        public void setDiff(String diff) {
            this.diff = diff;
        }

        public String getUnitid() {
            return unitid;
        }

        public void setUnitid(String unitid) {
            this.unitid = unitid;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getSortid() {
            return sortid;
        }

        public void setSortid(String sortid) {
            this.sortid = sortid;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        /**
         * Stores and returns the text as given; no numeric check.
         */
        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }
}
