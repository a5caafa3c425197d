/*
 * Serializable file record holding a name and a path, with a test that picks out MP3 files by
 * extension.
 */
package com.alvonor.yctlw.bean;

import java.io.Serializable;

public class FileInfo implements Serializable {
    private String fileName; // 文件名
    private String filePath; // 文件路径

    public FileInfo(String filePath, String fileName, boolean directory) {
        super();
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public boolean isPPTFile() {
        int pos = fileName.lastIndexOf(".");
        if (pos < 0) {
            return false;
        }
        fileName.substring(pos);
        return false;
    }

    public boolean isDirectory() {
        return false;
    }

    /**
     * Takes the text from the last dot onward and compares it exactly, so "song.mp3" yields true,
     * while "SONG.MP3" or a name with no dot yields false.
     */
    public boolean isMusic() {
        int pos = fileName.lastIndexOf(".");
        String extension = "";
        if (pos < 0) {
            return false;
        } else {
            extension = fileName.substring(pos);
        }
        if (!isDirectory() && ".mp3".equals(extension)) {
            return true;
        } else {
            return false;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "FileInfo [fileType=" + ", fileName=" + fileName + ", filePath=" + filePath
                + "]";
    }
}
