/*
 * Holds one download's record: the owning uid, a resource id, a state string, the file size, a
 * progress value, a hashed file name, the download address and a lyrics-update flag. It is a plain
 * bean with getters and setters and no database code of its own. Every field is a String or a
 * boxed number, so any of them can be null; only lrc_update starts with a value.
 */
package com.alvonor.yctlw.dao;

public class DownloadEntity {

	/**
	 * uid
	 */
	private String uid;
	/**
	 * 资源id
	 */
	private String music_id;
	/**
	 * 下载状态
	 */
	private String state;
	/**
	 * 文件大小
	 */
	private Long size;
	/**
	 * 下载进度
	 */
	private Float progress;
	/**
	 * md5加密后的名字
	 */
	private String md5_name;
	/**
	 * 下载地址
	 */
	private String fileurl;
	/**
	 * 歌词是否需要更新，默认为"0"
	 */
	private String lrc_update = "0";

	/**
	 * Leaves every field null except lrc_update, which keeps its "0" default.
	 */
	public DownloadEntity() {
		super();
	}

	/**
	 * Sets only music_id; lrc_update still takes its "0" default.
	 */
	public DownloadEntity(String music_id) {
		super();
		this.music_id = music_id;
	}
	
	/**
	 * Sets all eight fields exactly as given, so passing null for lrc_update replaces the "0"
	 * default with null.
	 */
	public DownloadEntity(String uid, String music_id, String state, Long size, Float progress, String md5_name,
			String fileurl, String lrc_update) {
		super();
		this.uid = uid;
		this.music_id = music_id;
		this.state = state;
		this.size = size;
		this.progress = progress;
		this.md5_name = md5_name;
		this.fileurl = fileurl;
		this.lrc_update = lrc_update;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Float getProgress() {
		return progress;
	}

	public void setProgress(Float progress) {
		this.progress = progress;
	}

	public String getMd5_name() {
		return md5_name;
	}

	public void setMd5_name(String md5_name) {
		this.md5_name = md5_name;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public String getLrc_update() {
		return lrc_update;
	}

	public void setLrc_update(String lrc_update) {
		this.lrc_update = lrc_update;
	}

}
