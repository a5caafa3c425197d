/*
 * Read-only list of entries, each pairing a nickname string with a content string, with no setters
 * anywhere.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class VideoCommentEntity {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String nickname;
        private String content;

        public String getNickname() {
            return nickname;
        }

        public String getContent() {
            return content;
        }
    }
}
