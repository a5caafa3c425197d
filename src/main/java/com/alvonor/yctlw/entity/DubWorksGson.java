/*
 * Holds a list of dubbing works. Each ListBean implements Parcelable together with its nested
 * UserInfo list, so a work can be passed between Android components. Each Parcelable type writes
 * its fields in writeToParcel and reads them back in its Parcel constructor in exactly the same
 * order. UserInfo entries are written and rebuilt through UserInfo's own CREATOR.
 */
package com.alvonor.yctlw.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DubWorksGson {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Parcelable: the works list is handed on to the player screen.
     */
    public static class ListBean implements Parcelable {
        /**
         * Every scalar field is a String, including counts and scores such as all_num, average and
         * plays, so any arithmetic needs parsing first.
         */
        private String shareid;
        private String cid;
        private String course_name;
        private String language;
        private String file;
        private String video_m3u8;
        private String video_thumb;
        private String video_time;
        private String all_num;
        private String average;
        private String plays;
        private String addtime;
        private List<String> norole;
        private List<UserInfo> userlist;

        public ListBean() {
        }

        /**
         * The fields must be read in the same order and with the same types that writeToParcel
         * writes them. Swapping two lines would silently put values into the wrong fields.
         */
        protected ListBean(Parcel in) {
            shareid = in.readString();
            cid = in.readString();
            course_name = in.readString();
            language = in.readString();
            file = in.readString();
            video_m3u8 = in.readString();
            video_thumb = in.readString();
            video_time = in.readString();
            all_num = in.readString();
            average = in.readString();
            plays = in.readString();
            addtime = in.readString();
            // createStringArrayList pairs with writeStringList. A null norole is written as null
            // and read back as null, not as an empty list.
            norole = in.createStringArrayList();
            // It rebuilds each UserInfo through UserInfo.CREATOR, matching writeTypedList in
            // writeToParcel.
            userlist = in.createTypedArrayList(UserInfo.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(shareid);
            dest.writeString(cid);
            dest.writeString(course_name);
            dest.writeString(language);
            dest.writeString(file);
            dest.writeString(video_m3u8);
            dest.writeString(video_thumb);
            dest.writeString(video_time);
            dest.writeString(all_num);
            dest.writeString(average);
            dest.writeString(plays);
            dest.writeString(addtime);
            dest.writeStringList(norole);
            dest.writeTypedList(userlist);
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Android finds this public static field named CREATOR by reflection to rebuild a ListBean
         * from a Parcel, so it must keep that name and modifiers.
         */
        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                // Used when an array of ListBean is read from a Parcel.
                return new ListBean[size];
            }
        };

        public String getShareid() {
            return shareid;
        }

        public String getCid() {
            return cid;
        }

        public String getCourse_name() {
            return course_name;
        }

        public String getLanguage() {
            return language;
        }

        public String getFile() {
            return file;
        }

        public String getVideo_m3u8() {
            return video_m3u8;
        }

        public String getVideo_thumb() {
            return video_thumb;
        }

        public String getVideo_time() {
            return video_time;
        }

        public String getAll_num() {
            return all_num;
        }

        public String getAverage() {
            return average;
        }

        public String getPlays() {
            return plays;
        }

        public String getAddtime() {
            return addtime;
        }

        public List<String> getNorole() {
            return norole;
        }

        public List<UserInfo> getUserlist() {
            return userlist;
        }

        /**
         * Describes one user attached to a work; Parcelable so that it can travel inside
         * ListBean's userlist.
         */
        public static class UserInfo implements Parcelable {
            private String uid;
            private String nickname;
            private String face;
            private String role;

            public UserInfo() {
            }

            /**
             * Reads uid, nickname, face and role in the order writeToParcel writes them.
             */
            protected UserInfo(Parcel in) {
                uid = in.readString();
                nickname = in.readString();
                face = in.readString();
                role = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(uid);
                dest.writeString(nickname);
                dest.writeString(face);
                dest.writeString(role);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Required under this exact name for ListBean's createTypedArrayList to rebuild
             * UserInfo entries.
             */
            public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
                @Override
                public UserInfo createFromParcel(Parcel in) {
                    return new UserInfo(in);
                }

                @Override
                public UserInfo[] newArray(int size) {
                    return new UserInfo[size];
                }
            };

            public String getUid() {
                return uid;
            }

            public String getNickname() {
                return nickname;
            }

            public String getFace() {
                return face;
            }

            public String getRole() {
                return role;
            }
        }
    }
}
