/*
 * Mutable record for one dubbed video: ids, a timeBeans string, image and name, the owning uId, an
 * int score, a dubPath and an update time kept as a string. DubVideoDBHelper saves it with
 * insertOrReplace, loads it by uId, an underscore and videoId, and lists it by uId.
 */
package com.alvonor.yctlw.entity;

public class DubVideoEntity {
    private String kId;
    private String videoId;
    private String timeBeans;
    private String videoImage;
    private String videoName;
    private String uId;
    private int score;
    private String dubPath;
    private String updateTime;

    /**
     * Takes all nine fields in declaration order. Eight of them are Strings, so swapped string
     * arguments compile without error.
     */
    public DubVideoEntity(String kId, String videoId, String timeBeans, String videoImage,
                          String videoName, String uId, int score, String dubPath, String updateTime) {
        this.kId = kId;
        this.videoId = videoId;
        this.timeBeans = timeBeans;
        this.videoImage = videoImage;
        this.videoName = videoName;
        this.uId = uId;
        this.score = score;
        this.dubPath = dubPath;
        this.updateTime = updateTime;
    }

    /**
     * Leaves every string null and score 0 for the setters to fill.
     */
    public DubVideoEntity() {
    }

    public String getKId() {
        return kId;
    }

    public void setKId(String kId) {
        this.kId = kId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTimeBeans() {
        return timeBeans;
    }

    public void setTimeBeans(String timeBeans) {
        this.timeBeans = timeBeans;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getDubPath() {
        return dubPath;
    }

    public void setDubPath(String dubPath) {
        this.dubPath = dubPath;
    }

    /**
     * updateTime is stored exactly as given, and nothing here parses or orders it as a time.
     */
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
