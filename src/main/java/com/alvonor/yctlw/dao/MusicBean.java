/*
 * Holds one course's media, text and practice data as a Serializable object. Equality and hashing
 * depend only on url, so beans with different ids but the same url are equal. Several getters and
 * setters use names that differ from the fields behind them, for example getTitle reads
 * course_name. getQuestion_type and getScores never return null, because they store an empty value
 * on first use.
 */
package com.alvonor.yctlw.dao;

import com.alvonor.yctlw.utils.QuestionUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音频数据实体类
 */

public class MusicBean implements Serializable {
    /**
     * A String, and it plays no part in equals or hashCode.
     */
    private String id;
    private String course_name;
    private String album;
    private String artist;

    /**
     * Public fields like this one are read and written directly; unlike the private fields, they
     * have no accessors.
     */
    public String parent_id;//原版课id
    public String diff;
    public String level;
    public String updatetime;
    public int has_course;//是否拥有配音
    /**
     * Because MusicBean is Serializable, Java serialization also writes this field. It must
     * therefore hold a serializable object or null when the bean is serialized, or a
     * NotSerializableException is thrown.
     */
    public DownloadEntity downloadEntity;
    public boolean isDowned;
    public String level_num;
    public int hearing;
    public int is_dubbing;
    private String video_url;
    public String video_thumb;
    public int plays;//练习次数
    public String all_num;//生词量
    public int qualified;//通关数量
    public int is_imp;//是否为重点课程 0否 1是
    public String video_url2;
    public String video_time;//视频时长
    public int cn_pin_yin;//是否为拼音课 1是
    public int international;//是否为音标课 1是
    public int spelling;//是否为拼读课 1是
    public String analysis;//拼读解析
    public String original_text;//原文
    public int vocabulary;//是否有词汇题 1是
    public int qualified_num;//通关次数

    /**
     * The only field used by equals and hashCode. Changing it while the bean is a key in a HashMap
     * or an entry in a HashSet makes it unreachable there.
     */
    private String url;
    private String audio_url;
    private String make_url;
    private String ispush;
    /**
     * The boxed Integer, Long and Boolean fields may be null, so callers that unbox them need to
     * check first.
     */
    private Integer duration;
    private Long size;//文件大小
    private Boolean selected;
    private String isfav;
    private Boolean islocal;//是否是本地歌曲

    private String en_url;//原文
    private String comment_url;
    private String cn_url;
    /**
     * The same serialization rule as downloadEntity applies: the list and its QuestionUtils
     * elements must be serializable when the bean is serialized.
     */
    private List<QuestionUtils> question;

    private String temp_url;//跟读语音的url
    private String question_type;//课后习题的题型 1 听后复述 2 跟语音简答

    private String lrc_update; //lrc配置文件

    private String score;//完成度

    /**
     * An int, so a bean whose validity is never set reads 0.
     */
    private int validity;//是否有效 1有效 0无效

    private Map<String,Double> scores;//用户答案跟语音匹配的百分比

    /**
     * Defaults to 0 when never set, which is outside the values 1 to 3 listed in its comment.
     */
    private int questionModel;//习题模式 1 普通模式，2 跟读模式， 3 理解模式

    public MusicBean() {

    }

    public MusicBean(String id) {
        this.id = id;
    }

    /**
     * Parameter names differ from the fields they fill: title goes to course_name, fileurl to
     * audio_url, songurl to make_url, ensongurl to en_url, make_songurl to comment_url and
     * tran_songurl to cn_url.
     */
    public MusicBean(String id, String title, String album, String artist,
                     String url, String fileurl, String songurl, String ispush,
                     Integer duration, Long size, Boolean selected, String isfav,
                     Boolean islocal,String ensongurl,String make_songurl,String tran_songurl) {
        this.id = id;
        this.course_name = title;
        this.album = album;
        this.artist = artist;
        this.url = url;
        this.audio_url = fileurl;
        this.make_url = songurl;
        this.ispush = ispush;
        this.duration = duration;
        this.size = size;
        this.selected = selected;
        this.isfav = isfav;
        this.islocal = islocal;
        this.en_url = ensongurl;
        this.comment_url = make_songurl;
        this.cn_url = tran_songurl;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return this.course_name;
    }

    public void setTitle(String title) {
        this.course_name = title;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    // 艺术家
    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    // 音频URL
    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileurl() {
        return this.audio_url;
    }

    public void setFileurl(String url) {
        this.audio_url = url;
    }

    // 歌词下载URL
    public String getSongurl() {
        return this.make_url;
    }

    public void setSongurl(String songurl) {
        this.make_url = songurl;
    }

    // 是否推送
    public String getIspush() {
        return this.ispush;
    }

    public void setIspush(String ispush) {
        this.ispush = ispush;
    }

    // 时长
    public Integer getDuration() {
        return this.duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    // 文件大小
    public Long getSize() {
        return this.size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    // 是否可同步
    public Boolean getSelected() {
        return this.selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    // 是否收藏
    public String getIsfav() {
        return this.isfav;
    }

    public void setIsfav(String isfav) {
        this.isfav = isfav;
    }

    public Boolean getIslocal() {
        return this.islocal;
    }

    public void setIslocal(Boolean islocal) {
        this.islocal = islocal;
    }

    public String getEnsongurl() {
        return en_url;
    }

    public void setEnsongurl(String ensongurl) {
        this.en_url = ensongurl;
    }

    public String getMake_songurl() {
        return comment_url;
    }

    public void setMake_songurl(String make_songurl) {
        this.comment_url = make_songurl;
    }

    public String getTran_songurl() {
        return cn_url;
    }

    public void setTran_songurl(String tran_songurl) {
        this.cn_url = tran_songurl;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof MusicBean) {
            // Only the other bean's url is checked for null. As a result, two distinct beans whose
            // url is null are never equal.
            String compare = ((MusicBean) o).url;
            if (compare == null) {
                return false;
            } else if (compare.equals(this.url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null url hashes to 0. This stays consistent with equals, because equal beans always
        // share the same non-null url.
        return url == null ? 0 : url.hashCode();
    }

    public List<QuestionUtils> getQuestion() {
        return question;
    }

    public void setQuestion(List<QuestionUtils> question) {
        this.question = question;
    }

    public String getTemp_url() {
        return temp_url;
    }

    public void setTemp_url(String temp_url) {
        this.temp_url = temp_url;
    }

    public String getQuestion_type() {
        // A null value is replaced with "" and stored, so callers can call string methods on the
        // result without a null check.
        if (question_type == null) {
            question_type = "";
        }
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public String getLrc_update() {
        return lrc_update;
    }

    public void setLrc_update(String lrc_update) {
        this.lrc_update = lrc_update;
    }

    public Map<String, Double> getScores() {
        // The new map is stored in the field, so entries a caller puts into the returned map are
        // still there on the next call. After setScores(null), the next call starts a fresh empty
        // map.
        if (scores == null) {
            scores = new HashMap<String, Double>();
        }
        return scores;
    }

    public void setScores(Map<String, Double> scores) {
        this.scores = scores;
    }

    public int getQuestionModel() {
        return questionModel;
    }

    public void setQuestionModel(int questionModel) {
        this.questionModel = questionModel;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
