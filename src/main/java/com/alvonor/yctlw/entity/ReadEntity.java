/*
 * Course data that Android can pass between components as a Parcelable: string ids and URLs, a
 * flag, two ints, string lists, and SimpleRead links to previous, next and recommended units. A
 * Parcel is read in sequence with no field names, so writeToParcel and the Parcel constructor must
 * handle fields in the same order; CREATOR rebuilds instances, and SimpleRead repeats the pattern
 * for two fields.
 */
package com.alvonor.yctlw.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ReadEntity implements Parcelable {
    private String cid;
    private String course_name;
    private String audio_url;
    private String make_url;
    private String en_url;
    private String comment_url;
    private String cn_url;
    private String temp_url;

    private boolean isK;
    private List<String> unit;


    private SimpleRead prev_unit;
    private SimpleRead next_unit;
    private List<SimpleRead> recommend;
    private List<String> same;
    private int diff;
    private int isfav;

    public int getIsfav() {
        return isfav;
    }

    public void setIsfav(int isfav) {
        this.isfav = isfav;
    }

    public int getDiff() {
        return diff;
    }

    public void setDiff(int diff) {
        this.diff = diff;
    }

    public SimpleRead getPrev_unit() {
        return prev_unit;
    }

    public void setPrev_unit(SimpleRead prev_unit) {
        this.prev_unit = prev_unit;
    }

    public SimpleRead getNext_unit() {
        return next_unit;
    }

    public void setNext_unit(SimpleRead next_unit) {
        this.next_unit = next_unit;
    }

    public List<SimpleRead> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<SimpleRead> recommend) {
        this.recommend = recommend;
    }

    public List<String> getSame() {
        return same;
    }

    public void setSame(List<String> same) {
        this.same = same;
    }

    public boolean isK() {
        return isK;
    }

    public void setK(boolean k) {
        isK = k;
    }

    public List<String> getUnit() {
        return unit;
    }

    public void setUnit(List<String> unit) {
        this.unit = unit;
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

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getMake_url() {
        return make_url;
    }

    public void setMake_url(String make_url) {
        this.make_url = make_url;
    }

    public String getEn_url() {
        return en_url;
    }

    public void setEn_url(String en_url) {
        this.en_url = en_url;
    }

    public String getComment_url() {
        return comment_url;
    }

    public void setComment_url(String comment_url) {
        this.comment_url = comment_url;
    }

    public String getCn_url() {
        return cn_url;
    }

    public void setCn_url(String cn_url) {
        this.cn_url = cn_url;
    }

    public String getTemp_url() {
        return temp_url;
    }

    public void setTemp_url(String temp_url) {
        this.temp_url = temp_url;
    }

    /**
     * Leaves every field at its default: all strings, links and lists null, isK false, diff and
     * isfav 0.
     */
    public ReadEntity() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is a contract with ReadEntity(Parcel): cid through temp_url, isK, the two
        // SimpleRead links, recommend, same, diff, isfav, then unit. A new field must go at the
        // same position on both sides, or later reads take the wrong bytes.
        dest.writeString(this.cid);
        dest.writeString(this.course_name);
        dest.writeString(this.audio_url);
        dest.writeString(this.make_url);
        dest.writeString(this.en_url);
        dest.writeString(this.comment_url);
        dest.writeString(this.cn_url);
        dest.writeString(this.temp_url);
        // isK is stored as one byte: true gives 1, false gives 0, and the reader maps any nonzero
        // byte back to true.
        dest.writeByte(this.isK ? (byte) 1 : (byte) 0);
        // writeParcelable records the class name before the object, which is why the reader passes
        // SimpleRead's class loader; a null link comes back as null.
        dest.writeParcelable(this.prev_unit, flags);
        dest.writeParcelable(this.next_unit, flags);
        // writeTypedList writes the size and then each element without class names, so the reader
        // must use SimpleRead.CREATOR; a null list is written as size -1 and read back as null.
        dest.writeTypedList(this.recommend);
        // Paired with createStringArrayList on the read side, which also returns null for a null
        // list.
        dest.writeStringList(this.same);
        dest.writeInt(this.diff);
        dest.writeInt(this.isfav);
        // unit is written last even though it is declared earlier; only this sequence matters, not
        // declaration order.
        dest.writeStringList(this.unit);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected ReadEntity(Parcel in) {
        this.cid = in.readString();
        this.course_name = in.readString();
        this.audio_url = in.readString();
        this.make_url = in.readString();
        this.en_url = in.readString();
        this.comment_url = in.readString();
        this.cn_url = in.readString();
        this.temp_url = in.readString();
        this.isK = in.readByte() != 0;
        this.prev_unit = in.readParcelable(SimpleRead.class.getClassLoader());
        this.next_unit = in.readParcelable(SimpleRead.class.getClassLoader());
        this.recommend = in.createTypedArrayList(SimpleRead.CREATOR);
        this.same = in.createStringArrayList();
        this.diff = in.readInt();
        this.isfav = in.readInt();
        this.unit = in.createStringArrayList();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild a ReadEntity; newArray
     * only allocates a null-filled array of the given size.
     */
    public static final Parcelable.Creator<ReadEntity> CREATOR = new Parcelable.Creator<ReadEntity>() {
        @Override
        public ReadEntity createFromParcel(Parcel source) {
            return new ReadEntity(source);
        }

        @Override
        public ReadEntity[] newArray(int size) {
            return new ReadEntity[size];
        }
    };


    /**
     * Nested Parcelable with only cid and course_name, written in that order; its own CREATOR lets
     * single links and typed lists of it be rebuilt.
     */
    public static class SimpleRead implements Parcelable {
        private String cid;
        private String course_name;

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.cid);
            dest.writeString(this.course_name);
        }

        public SimpleRead() {
        }

        /**
         * Reads cid then course_name, the order writeToParcel writes them.
         */
        protected SimpleRead(Parcel in) {
            this.cid = in.readString();
            this.course_name = in.readString();
        }

        public static final Parcelable.Creator<SimpleRead> CREATOR = new Parcelable.Creator<SimpleRead>() {
            @Override
            public SimpleRead createFromParcel(Parcel source) {
                return new SimpleRead(source);
            }

            @Override
            public SimpleRead[] newArray(int size) {
                return new SimpleRead[size];
            }
        };
    }

}
