/*
 * Carries a photo's name, size, mime, ctime and key as strings, and can be passed between Android
 * components as a Parcelable. writeToParcel writes the five strings in a fixed order. The private
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.quarinor.phicloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfoBean implements Parcelable {

  /**
   * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays; newArray
   * returns an array of nulls of the requested length.
   */
  public static final Creator<PhotoInfoBean> CREATOR = new Creator<PhotoInfoBean>() {
    @Override public PhotoInfoBean createFromParcel(Parcel source) {
      return new PhotoInfoBean(source);
    }

    @Override public PhotoInfoBean[] newArray(int size) {
      return new PhotoInfoBean[size];
    }
  };
  private String key;
  private String name;
  private String size;
  private String mime;
  private String ctime;

  public PhotoInfoBean(){

  }

  /**
   * This constructor leaves key null. Parcel writes and reads null strings, so such an object
   * still round-trips with key null.
   */
  public PhotoInfoBean(String name, String size, String mime, String ctime) {
    this.name = name;
    this.size = size;
    this.mime = mime;
    this.ctime = ctime;
  }

  public PhotoInfoBean(String name, String size, String mime, String ctime,String key) {
    this.name = name;
    this.size = size;
    this.mime = mime;
    this.ctime = ctime;
    this.key = key;
  }

  /**
   * Reads must follow writeToParcel's order exactly: name, size, mime, ctime, key. Reading size
   * before name, for instance, would put each value in the other's field without any error.
   */
  private PhotoInfoBean(Parcel parcel) {
    this.name = parcel.readString();
    this.size = parcel.readString();
    this.mime = parcel.readString();
    this.ctime = parcel.readString();
    this.key = parcel.readString();
  }

  /**
   * Returning 0 declares that the parcel carries no file descriptors.
   */
  @Override public int describeContents() {
    return 0;
  }

  public String getCtime() {
    return ctime;
  }

  public String getKey() {
    return key;
  }

  public String getMime() {
    return mime;
  }

  public String getName() {
    return name;
  }

  public String getSize() {
    return size;
  }

  public void setCtime(String ctime) {
    this.ctime = ctime;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setMime(String mime) {
    this.mime = mime;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSize(String size) {
    this.size = size;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeString(size);
    dest.writeString(mime);
    dest.writeString(ctime);
    dest.writeString(key);
  }
}
