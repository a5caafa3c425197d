/*
 * Wraps the single detail record shown on a video playback screen in a public row field. The
 * record is a getter and setter bean holding the media, script and comment URLs, the unit name, a
 * score-range map and an attached DownloadEntity. Only getScores adds behavior: it creates and
 * stores an empty map on first access.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.dao.DownloadEntity;

import java.util.HashMap;
import java.util.Map;

public class VideoDetailsEntity {
    /**
     * 视频播放界面信息
     */
    public VideoDetails row;

    public static class VideoDetails {
        private String parent_id;
        /**
         * The play count is a String here, while VideoCover keeps its plays as an int.
         */
        private String plays; // 播放次数
        private String comment_url; // 学生评论
        private String cn_url; // 中文脚本
        private String en_url; // 英文脚本
        private String video_time; // 时长
        private String video_url; // 视频
        private String video_url2; // 视频
        private String make_url; // 配音
        private String video_thumb; // 视频缩略图
        private String level_num; // 分数
        private String unit_name; // 单元名称
        private String audio_url; //原音
        /**
         * The map stays null until getScores or setScores is called. The Double values are score
         * bounds keyed by strings that this class does not define.
         */
        private Map<String, Double> scores; //分数范围
        private String temp_url; // 单句音频 url
        /**
         * This is not a URL field like the others. It holds a DownloadEntity object from the dao
         * package and is only assigned through the setter.
         */
        private DownloadEntity downloadEntity;
        private String question_type;//题目类型


        public String getAudio_url() {
            return audio_url;
        }

        public void setAudio_url(String audio_url) {
            this.audio_url = audio_url;
        }

        public DownloadEntity getDownloadEntity() {
            return downloadEntity;
        }

        public void setDownloadEntity(DownloadEntity downloadEntity) {
            this.downloadEntity = downloadEntity;
        }

        /**
         * Replaces a null map with a new HashMap and stores it in the field. Entries a caller puts
         * into the returned map therefore persist, and later calls return that same instance.
         */
        public Map<String, Double> getScores() {
            if (scores == null) {
                scores = new HashMap<>();
            }
            return scores;
        }

        /**
         * Passing null is allowed. The next getScores call then creates a fresh empty map.
         */
        public void setScores(Map<String, Double> scores) {
            this.scores = scores;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public void setUnit_name(String unit_name) {
            this.unit_name = unit_name;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getVideo_url2() {
            return video_url2;
        }

        public void setVideo_url2(String video_url2) {
            this.video_url2 = video_url2;
        }

        public String getMake_url() {
            return make_url;
        }

        public void setMake_url(String make_url) {
            this.make_url = make_url;
        }

        public String getEn_url() {
            return en_url;
        }

        public void setEn_url(String en_url) {
            this.en_url = en_url;
        }

        public String getComment_url() {
            return comment_url;
        }

        public void setComment_url(String comment_url) {
            this.comment_url = comment_url;
        }

        public String getCn_url() {
            return cn_url;
        }

        public void setCn_url(String cn_url) {
            this.cn_url = cn_url;
        }

        public String getPlays() {
            return plays;
        }

        public void setPlays(String plays) {
            this.plays = plays;
        }

        public String getLevel_num() {
            return level_num;
        }

        public void setLevel_num(String level_num) {
            this.level_num = level_num;
        }

        public String getVideo_thumb() {
            return video_thumb;
        }

        public void setVideo_thumb(String video_thumb) {
            this.video_thumb = video_thumb;
        }

        public String getVideo_time() {
            return video_time;
        }

        public void setVideo_time(String video_time) {
            this.video_time = video_time;
        }

        public String getTemp_url() {
            return temp_url;
        }

        public void setTemp_url(String temp_url) {
            this.temp_url = temp_url;
        }

        public String getParent_id() {
            return parent_id;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public String getQuestion_type() {
            return question_type;
        }

        public void setQuestion_type(String question_type) {
            this.question_type = question_type;
        }
    }
}
