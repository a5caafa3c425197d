/*
 * Models a video listing response as two public lists, the units and the video covers. Both nested
 * types implement Parcelable so they can be put into Android Intents or Bundles. Each type writes
 * its fields to a Parcel in a fixed order, and its Parcel constructor reads them back in that same
 * order. A few getters substitute defaults when a field is unset: an empty parentId for null, and
 * 50 for a validity of 0.
 */
package com.alvonor.yctlw.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Both lists stay null until something assigns them, so readers must null-check before iterating.
 */
public class VideoCoverEntity {

    /**
     * 所有单元
     */
    public List<Unit> unit;


    /**
     * 列表
     */
    public List<VideoCover> list;

    /**
     * One video entry. Its fields are filled through setters or by reading a Parcel, and most
     * getters return the raw field.
     */
    public static class VideoCover implements Parcelable {
        private String parentId;//父Id
        private String cid; // 视频id
        private String course_name; // 视频名字
        private String video_thumb; // 视频缩略图地址
        private int plays; // 播放次数
        private String video_time; // 视频时长
        private String score; // 分数
        private String level_num; // 分数对应等级
        private String isfav; // 是否收藏
        private int is_dubbing;  //是否已配音
        private String level;//等级
        private String updatetime;//更新时间
        private int validity;//未设置时按 50 返回
        private String all_num;//该单元所有的数量
        private String diff;//难度等级


        public String getDiff() {
            return diff;
        }

        public void setDiff(String diff) {
            this.diff = diff;
        }

        /**
         * A stored 0 reads as 50, for example an unset field or an explicit setValidity(0). Any
         * other value, including negatives, is returned unchanged, so a real validity of 0 cannot
         * be represented.
         */
        public int getValidity() {
            return validity == 0 ? 50 : validity;
        }

        public void setValidity(int validity) {
            this.validity = validity;
        }

        /**
         * A null parentId becomes an empty string, so callers can compare or concatenate without a
         * null check. A stored empty string comes back unchanged.
         */
        public String getParentId() {
            return parentId == null ? "" : parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(String updatetime) {
            this.updatetime = updatetime;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public int getIs_dubbing() {
            return is_dubbing;
        }

        public void setIs_dubbing(int is_dubbing) {
            this.is_dubbing = is_dubbing;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public String getVideo_thumb() {
            return video_thumb;
        }

        public void setVideo_thumb(String video_thumb) {
            this.video_thumb = video_thumb;
        }

        public int getPlays() {
            return plays;
        }

        public void setPlays(int plays) {
            this.plays = plays;
        }

        public String getVideo_time() {
            return video_time;
        }

        public void setVideo_time(String video_time) {
            this.video_time = video_time;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getLevel_num() {
            return level_num;
        }

        public void setLevel_num(String level_num) {
            this.level_num = level_num;
        }

        public String getIsfav() {
            return isfav;
        }

        public void setIsfav(String isfav) {
            this.isfav = isfav;
        }

        public String getAll_num() {
            return all_num;
        }

        public void setAll_num(String all_num) {
            this.all_num = all_num;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here is the wire format. It must match the reads in VideoCover(Parcel)
         * exactly, and adding, removing or reordering a field on one side only makes every later
         * field read the wrong value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.parentId);
            dest.writeString(this.cid);
            dest.writeString(this.course_name);
            dest.writeString(this.video_thumb);
            dest.writeInt(this.plays);
            dest.writeString(this.video_time);
            dest.writeString(this.score);
            dest.writeString(this.level_num);
            dest.writeString(this.isfav);
            dest.writeInt(this.is_dubbing);
            dest.writeString(this.level);
            dest.writeString(this.updatetime);
            // The raw field is written, not getValidity(), so a 0 travels as 0 and becomes 50
            // again only when the getter is called after unparceling.
            dest.writeInt(this.validity);
            dest.writeString(this.all_num);
            dest.writeString(this.diff);
        }

        public VideoCover() {
        }

        /**
         * Reads the fields in the same sequence writeToParcel wrote them. The two ints, plays and
         * is_dubbing, and the validity int sit between strings, so their positions matter.
         */
        protected VideoCover(Parcel in) {
            this.parentId = in.readString();
            this.cid = in.readString();
            this.course_name = in.readString();
            this.video_thumb = in.readString();
            this.plays = in.readInt();
            this.video_time = in.readString();
            this.score = in.readString();
            this.level_num = in.readString();
            this.isfav = in.readString();
            this.is_dubbing = in.readInt();
            this.level = in.readString();
            this.updatetime = in.readString();
            this.validity = in.readInt();
            this.all_num = in.readString();
            this.diff = in.readString();
        }

        /**
         * Android uses this static field by its required name CREATOR to rebuild VideoCover
         * objects and arrays from a Parcel. It delegates to the Parcel constructor.
         */
        public static final Parcelable.Creator<VideoCover> CREATOR = new Parcelable.Creator<VideoCover>() {
            @Override
            public VideoCover createFromParcel(Parcel source) {
                return new VideoCover(source);
            }

            @Override
            public VideoCover[] newArray(int size) {
                return new VideoCover[size];
            }
        };
    }

    /**
     * A unit with a name and an id, parceled in the same way as VideoCover.
     */
    public static class Unit implements Parcelable {
        private String unit_name; // 单元名
        private String id; // 单元Id

        public String getUnit_name() {
            return unit_name;
        }

        public void setUnit_name(String unit_name) {
            this.unit_name = unit_name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes unit_name first and then id. Unit(Parcel) must read them in this order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.unit_name);
            dest.writeString(this.id);
        }

        public Unit() {
        }

        protected Unit(Parcel in) {
            this.unit_name = in.readString();
            this.id = in.readString();
        }

        public static final Parcelable.Creator<Unit> CREATOR = new Parcelable.Creator<Unit>() {
            @Override
            public Unit createFromParcel(Parcel source) {
                return new Unit(source);
            }

            @Override
            public Unit[] newArray(int size) {
                return new Unit[size];
            }
        };
    }

}
