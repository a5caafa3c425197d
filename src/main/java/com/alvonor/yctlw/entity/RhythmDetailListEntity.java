/*
 * Serializable container for a list of RhythmDetailEntity items, together with one audio URL
 * string and a long count.
 */
package com.alvonor.yctlw.entity;

import java.io.Serializable;
import java.util.List;

public class RhythmDetailListEntity implements Serializable{
    /**
     * 分段语句音频地址
     */
    private String audio_url;

    /**
     * Java serialization of this object also needs the list implementation and every element in it
     * to be serializable, or writing fails with NotSerializableException.
     */
    private List<RhythmDetailEntity> list;
    /**
     * 听课次数
     */
    private long times;

    public List<RhythmDetailEntity> getList() {
        return list;
    }

    public void setList(List<RhythmDetailEntity> list) {
        this.list = list;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public long getTimes() {
        return times;
    }

    public void setTimes(long times) {
        this.times = times;
    }
}
