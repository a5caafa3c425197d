/*
 * Row object for DOWNLOAD_DBENTITY. Its id stays null until an insert writes the generated row id
 * back.
 */
package com.alvonor.yctlw.dao;

/**
 * 下载记录 (older table, see DownloadEntity).
 */
public class DownloadDBEntity {
    /**
     * Boxed so that null can stand for a row that has not been inserted yet.
     */
    private Long id;
    private String music_id;
    private String state;

    public DownloadDBEntity() {
    }

    public DownloadDBEntity(Long id, String music_id, String state) {
        this.id = id;
        this.music_id = music_id;
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
