/*
 * Mutable holder for one group of MenuNode entries, with its names, paths, a count and an expanded
 * flag.
 */
package com.alvonor.yctlw.bean;

import com.alvonor.yctlw.tree.MenuNode;

import java.util.ArrayList;
import java.util.List;

public class ExpendMusicBean {
    private String groupFileName;
    private String path;
    private String renamePath;
    private int number;
    /**
     * Created up front, so the list is never null. Because there is no setter, callers fill it
     * through getList.
     */
    private List<MenuNode> list = new ArrayList<>();
    private boolean isExp;

    public String getGroupFileName() {
        return groupFileName;
    }

    public void setGroupFileName(String groupFileName) {
        this.groupFileName = groupFileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRenamePath() {
        return renamePath;
    }

    public void setRenamePath(String renamePath) {
        this.renamePath = renamePath;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public List<MenuNode> getList() {
        // Returns the live list rather than a copy, so additions made by callers change this bean.
        return list;
    }

    public void setExp(boolean isExp) {
        this.isExp = isExp;
    }
}
