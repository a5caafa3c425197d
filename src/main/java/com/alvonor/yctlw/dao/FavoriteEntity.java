/*
 * Holds one favourite's id, title and file URL as plain fields with getters and setters.
 * FavoriteEntityDao stores it with the id as the table's text primary key, so the id has to be
 * set, and must not match an existing row, before an insert.
 */
package com.alvonor.yctlw.dao;

/**
 * 收藏: a favourite lesson, keyed by the music id.
 */
public class FavoriteEntity {
    private String id;
    private String title;
    private String fileurl;

    public FavoriteEntity() {
    }

    public FavoriteEntity(String id, String title, String fileurl) {
        this.id = id;
        this.title = title;
        this.fileurl = fileurl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }
}
