/*
 * Tree row data for a file or folder: id, parent id, name, lever, path and an optional music
 * entry. Every field carries a runtime-retained marker annotation, so code can find each role by
 * reflection instead of by field name.
 */
package com.alvonor.yctlw.bean;

import com.alvonor.yctlw.bean.bean.TreeNodeId;
import com.alvonor.yctlw.bean.bean.TreeNodeLabel;
import com.alvonor.yctlw.bean.bean.TreeNodeLever;
import com.alvonor.yctlw.bean.bean.TreeNodeMusic;
import com.alvonor.yctlw.bean.bean.TreeNodePath;
import com.alvonor.yctlw.bean.bean.TreeNodePid;
import com.alvonor.yctlw.dao.MusicBean;

public class FileBean {

    @TreeNodeId
    private int _id;

    @TreeNodePid
    private int parentId;

    @TreeNodeLabel
    private String name;

    /**
     * The constructor does not set this, so it stays 0 until setLever is called.
     */
    @TreeNodeLever
    private int lever;

    @TreeNodePath
    private String filePath;  //文件或文件夹路径

    /**
     * Left null by the constructor; only setMusic or direct field access assigns it.
     */
    @TreeNodeMusic
    public MusicBean music;

    public MusicBean getMusic() {
        return music;
    }

    public void setMusic(MusicBean music) {
        this.music = music;
    }

    public String getPaths() {
        return filePath;
    }

    public int get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public void setLever(int lever) {
        this.lever = lever;
    }

    public int getParentId() {
        return parentId;
    }

    public FileBean(int _id, int parentId, String name, String path) {
        this._id = _id;
        this.parentId = parentId;
        this.name = name;
        this.filePath = path;
    }

    public int getLever() {
        return lever;
    }

}
