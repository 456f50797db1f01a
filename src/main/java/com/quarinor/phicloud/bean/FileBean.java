/*
 * Describes a file by directory, name, mime type, size, time and a selection flag, and can pass
 * between Android components as a Parcelable. writeToParcel flattens the fields and CREATOR
 * rebuilds them through the protected Parcel constructor, so adding a field means changing both
 * together.
 */
package com.quarinor.phicloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable file entry. The Parcel constructor must read fields in the exact order writeToParcel
 * writes them: dir, name, mime, size, time, then the selected flag.
 */
public class FileBean implements Parcelable {
    /**
     * The Parcel framework uses this to recreate beans; newArray only allocates an array of nulls
     * of the requested size.
     */
    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };
    private String mime;
    private String dir;
    private String name;
    private long size;
    private boolean isSelected;
    private long time;

    public FileBean() {
    }

    /**
     * time stays 0 and the selection flag false here; only setTime, setSelected or a Parcel set
     * them.
     */
    public FileBean(String dir, String name, String mime, long size) {
        this.dir = dir;
        this.name = name;
        this.mime = mime;
        this.size = size;
    }

    protected FileBean(Parcel in) {
        dir = in.readString();
        name = in.readString();
        mime = in.readString();
        size = in.readLong();
        time = in.readLong();
        // Any nonzero byte reads back as true, matching the 1 or 0 written for the flag.
        isSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor needing special handling.
        return 0;
    }

    public String getDir() {
        return dir;
    }

    public String getMime() {
        return mime;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Omits time and the selection flag, so two beans that differ only in those print the same.
     */
    @Override
    public String toString() {
        return "FileBean{" +
                "mime='" + mime + '\'' +
                ", dir='" + dir + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dir);
        dest.writeString(name);
        dest.writeString(mime);
        dest.writeLong(size);
        dest.writeLong(time);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

}
