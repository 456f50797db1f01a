/*
 * Holds a chat file's path, name and size as text, and passes them between Android components as a
 * Parcelable. writeToParcel writes filePath, fileName and size in that order. The Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package com.quarinor.phicloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微信聊天文件实体类
 */
public class WeixinChatLogBean implements Parcelable{
  private String filePath;//文件路径
  private String fileName;//文件名称
  private String size;

  /**
   * Android uses CREATOR to rebuild instances from a Parcel; newArray returns a null-filled array
   * of the requested length.
   */
  public static final Creator<WeixinChatLogBean> CREATOR = new Creator<WeixinChatLogBean>() {
    @Override public WeixinChatLogBean createFromParcel(Parcel source) {
      return new WeixinChatLogBean(source);
    }

    @Override public WeixinChatLogBean[] newArray(int size) {
      return new WeixinChatLogBean[size];
    }
  };

  /**
   * Must read in writeToParcel's order. A new field has to be added at the same position in both
   * methods, or every later value shifts into the wrong field.
   */
  public WeixinChatLogBean(Parcel in) {
    this.filePath = in.readString();
    this.fileName = in.readString();
    this.size = in.readString();
  }

  public WeixinChatLogBean(String filePath, String fileName, String size) {
    this.filePath = filePath;
    this.fileName = fileName;
    this.size = size;
  }

  /**
   * Returning 0 means the parcel carries no file descriptors.
   */
  @Override public int describeContents() {
    return 0;
  }

  public String getFileName() {
    return fileName;
  }

  public String getFilePath() {
    return filePath;
  }

  public String getSize() {
    return size;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public void setSize(String size) {
    this.size = size;
  }

  @Override public String toString() {
    return "WeixinChatLogBean{" +
        "filePath='" + filePath + '\'' +
        ", fileName='" + fileName + '\'' +
        '}';
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(filePath);
    dest.writeString(fileName);
    dest.writeString(size);

  }
}
