package com.alvonor.yctlw.bean.bean;

import com.alvonor.yctlw.dao.MusicBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the file tree: a folder or a music file, built by TreeHelper from the annotated
 * fields of a source record.
 */
public class Node {

    private int id;
    private int pId;
    private String name;
    private int level;
    private String path;
    private MusicBean music;
    /**
     * Folder arrow image, or -1 for a file.
     */
    private int icon = -1;
    private boolean isExpand = false;
    private Node parent;
    private List<Node> children = new ArrayList<Node>();

    public Node(int id, int pId, String name, int level, String path, MusicBean music) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.level = level;
        this.path = path;
        this.music = music;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public String getPath() {
        return path;
    }

    public MusicBean getMusic() {
        return music;
    }

    public int getIcon() {
        return icon;
    }

    void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Closing a folder closes every folder below it as well.
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node node : children) {
                node.setExpand(false);
            }
        }
        TreeHelper.setNodeIcon(this);
    }

    /**
     * A folder is visible when its parent is the root or is itself visible and open.
     */
    boolean isParentExpand() {
        return parent == null || parent.isExpand();
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    Node getParent() {
        return parent;
    }

    void setParent(Node parent) {
        this.parent = parent;
    }

    List<Node> getChildren() {
        return children;
    }
}
