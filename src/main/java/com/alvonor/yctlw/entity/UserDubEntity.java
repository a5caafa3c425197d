/*
 * Two-level read model: a list of ListBean entries, each carrying five strings and a list of User
 * objects, and each User holds a uid and a role. Neither nested class is Serializable, and url is
 * the only field with a setter.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class UserDubEntity {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String uid;
        private String nickname;
        private String face;
        /**
         * Kept as a raw string; nothing here parses it as a time.
         */
        private String addtime;
        private String url;
        private List<User> userlist;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getFace() {
            return face;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<User> getUserlist() {
            return userlist;
        }
    }

    public static class User {
        private String uid;
        private String role;

        public String getUid() {
            return uid;
        }

        public String getRole() {
            return role;
        }
    }
}
