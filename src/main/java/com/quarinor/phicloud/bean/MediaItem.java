/*
 * Holds one media file's local details (name, path, mime, size, cTime, mTime) together with
 * remote-side fields (bunketName, key, parentkey, remotepath, filehash) and the backupStatus,
 * percent and speed values. It is a plain mutable holder. The no-argument constructor plus
 * setters, or the fifteen-argument constructor, fill it, and the getters return the fields without
 * checks or conversion. toString prints every field for logging.
 */
package com.quarinor.phicloud.bean;

public class MediaItem {
  /**
   * The three status codes are strings, which matches the String type of backupStatus. Compare
   * them with equals rather than ==; for example, STATUS_BACKUPING.equals(item.getBackupStatus())
   * is true when the stored value is "1".
   */
  public static String STATUS_NO_BACKUP = "0";
  public static String STATUS_BACKUPING = "1";
  public static String STATUS_BACKUP_COMPLETE = "2";
  protected String bunketName;
  protected String filehash;
  private String backupStatus;
  /**
   * id is a boxed Long, so it stays null until assigned, and unboxing a null id into a long throws
   * NullPointerException.
   */
  private Long id;
  private String name;
  private String path;
  /**
   * cTime and mTime are primitive longs, so they read 0 when never set.
   */
  private long cTime;
  private long mTime;
  private String mime;
  private String parentkey;
  private String key;
  /**
   * percent is kept exactly as the setter receives it; this class applies no range check.
   */
  private double percent;
  private String remotepath;
  /**
   * speed and size are held as text, so any arithmetic on them needs parsing first.
   */
  private String speed;
  private String size;//文件大小

  public MediaItem() {
  }

  /**
   * Arguments are positional and most are String. A swapped pair such as name and path still
   * compiles and silently stores each value in the other's field.
   */
  public MediaItem(
      String filehash, String bunketName, Long id, String name, String path, String backupStatus,
      long cTime, long mTime, String mime, String parentkey, String key, double percent,
      String remotepath, String speed, String size) {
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
    this.speed = speed;
    this.size = size;
  }

  public String getBackupStatus() {
    return backupStatus;
  }

  public String getBunketName() {
    return bunketName;
  }

  /**
   * getCTime and getcTime read the same cTime field, and setCTime and setcTime both write it; the
   * mTime pairs work the same way, so a value set through one spelling is seen through the other.
   */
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

  public String getSpeed() {
    return speed;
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

  public void setSpeed(String speed) {
    this.speed = speed;
  }

  public void setcTime(long cTime) {
    this.cTime = cTime;
  }

  public void setmTime(long mTime) {
    this.mTime = mTime;
  }

  /**
   * Strings are wrapped in single quotes, and a null field prints as the text null, so a null name
   * shows as name='null'.
   */
  @Override public String toString() {
    return "MediaItem{" +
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
        ", speed='" + speed + '\'' +
        ", size='" + size + '\'' +
        '}';
  }
}
