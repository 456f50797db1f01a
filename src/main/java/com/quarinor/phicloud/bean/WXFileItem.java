/*
 * Holds one local file's details and remote-side fields (bunketName, key, parentkey, remotepath,
 * filehash) with backupStatus and percent; this is the same field set as MediaItem except speed.
 * WXItem2FileItem builds a FileItem by copying size, times, key, path and name, and fills mime
 * from the file on disk through FileUtil.resolveMimeType. Everything else is a mutable holder with
 * accessors and a toString over every field.
 */
package com.quarinor.phicloud.bean;

import com.quarinor.phicloud.util.FileUtil;

import java.io.File;

public class WXFileItem {
  /**
   * The status codes are strings like backupStatus, so test them with equals rather than ==.
   */
  public static String STATUS_NO_BACKUP = "0";
  public static String STATUS_BACKUPING = "1";
  public static String STATUS_BACKUP_COMPLETE = "2";
  protected String bunketName;
  protected String filehash;
  private String backupStatus;
  private Long id;
  private String name;
  private String path;
  private long cTime;
  private long mTime;
  private String mime;
  private String parentkey;
  private String key;
  private double percent;
  private String remotepath;
  private String size;//文件大小

  public WXFileItem() {
  }

  /**
   * The fourteen arguments are positional and many are String, so a swapped pair such as name and
   * path compiles and lands in the wrong fields.
   */
  public WXFileItem(
      String filehash, String bunketName, Long id, String name, String path, String backupStatus,
      long cTime, long mTime, String mime, String parentkey, String key, double percent,
      String remotepath, String size) {
    this.filehash = filehash;
    this.bunketName = bunketName;
    this.id = id;
    this.name = name;
    this.path = path;
    this.backupStatus = backupStatus;
    this.cTime = cTime;
    this.mTime = mTime;
    this.mime = mime;
    this.parentkey = parentkey;
    this.key = key;
    this.percent = percent;
    this.remotepath = remotepath;
    this.size = size;
  }

  /**
   * Reads only from the item argument and never from this object's fields, so a.WXItem2FileItem(b)
   * converts b. id, backupStatus, parentkey, percent, remotepath, filehash, bunketName and the
   * item's stored mime field are not carried over.
   */
  public FileItem WXItem2FileItem(WXFileItem item) {
    FileItem targetItem = new FileItem();
    targetItem.setSize(item.getSize());
    // getcTime and getMTime read the same fields as getCTime and getmTime, so these mixed
    // spellings still copy cTime and mTime.
    targetItem.setCtime(item.getcTime());
    targetItem.setKey(item.getKey());
    // The local path is copied into thumbnail_big; this method sets no other path field on the
    // FileItem.
    targetItem.setThumbnail_big(item.getPath());
    // The mime type is resolved from item's getPath(), and setMime is called only when
    // that file exists. new File throws NullPointerException if the path is null.
    File targetFile = new File(item.getPath());
    if (targetFile.exists()) {
      targetItem.setMime(FileUtil.resolveMimeType(targetFile));
    }
    targetItem.setMtime(item.getMTime());
    targetItem.setName(item.getName());
    return targetItem;
  }

  public String getBackupStatus() {
    return backupStatus;
  }

  public String getBunketName() {
    return bunketName;
  }

  public long getCTime() {
    return cTime;
  }

  public String getFilehash() {
    return filehash;
  }

  public Long getId() {
    return id;
  }

  public String getKey() {
    return key;
  }

  public long getMTime() {
    return mTime;
  }

  public String getMime() {
    return mime;
  }

  public String getName() {
    return name;
  }

  public String getParentkey() {
    return parentkey;
  }

  public String getPath() {
    return path;
  }

  public double getPercent() {
    return percent;
  }

  public String getRemotepath() {
    return remotepath;
  }

  public String getSize() {
    return size;
  }

  public long getcTime() {
    return cTime;
  }

  public long getmTime() {
    return mTime;
  }

  public void setBackupStatus(String backupStatus) {
    this.backupStatus = backupStatus;
  }

  public void setBunketName(String bunketName) {
    this.bunketName = bunketName;
  }

  /**
   * setCTime and setcTime both write cTime, and setMTime and setmTime both write mTime.
   */
  public void setCTime(long cTime) {
    this.cTime = cTime;
  }

  public void setFilehash(String filehash) {
    this.filehash = filehash;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setMTime(long mTime) {
    this.mTime = mTime;
  }

  public void setMime(String mime) {
    this.mime = mime;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setParentkey(String parentkey) {
    this.parentkey = parentkey;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setPercent(double percent) {
    this.percent = percent;
  }

  public void setRemotepath(String remotepath) {
    this.remotepath = remotepath;
  }

  public void setSize(String size) {
    this.size = size;
  }

  public void setcTime(long cTime) {
    this.cTime = cTime;
  }

  public void setmTime(long mTime) {
    this.mTime = mTime;
  }

  /**
   * A null field prints as the text null, so an unset path shows as path='null'.
   */
  @Override public String toString() {
    return "WXFileItem{" +
        "id=" + id +
        ", name='" + name + '\'' +
        ", path='" + path + '\'' +
        ", backupStatus='" + backupStatus + '\'' +
        ", cTime=" + cTime +
        ", mTime=" + mTime +
        ", mime='" + mime + '\'' +
        ", filehash='" + filehash + '\'' +
        ", bunketName='" + bunketName + '\'' +
        ", parentkey='" + parentkey + '\'' +
        ", key='" + key + '\'' +
        ", percent=" + percent +
        ", remotepath='" + remotepath + '\'' +
        ", size='" + size + '\'' +
        '}';
  }
}
