/*
 * Records one upload or download job: file identity (name, key, filehash, fileId), local and
 * remote locations, an int status, and progress values such as offset, percent, speed and
 * needTime. Callers move a job between the STATUS_ constants with setStatus and update progress
 * through setters. The class itself holds data only, with no checks, derived values or
 * transitions. Instances start empty and are filled by setters, or are built all at once with the
 * twenty-eight-argument constructor.
 */
package com.quarinor.phicloud.bean;

public class TransferItem {
  /**
   * The status codes are the ints 0 through 15, each used once. setStatus accepts any int, so a
   * value outside that range is stored as given and matches none of the constants.
   */
  public static int STATUS_UPLOADING = 0;
  public static int STATUS_UPLOAD_COMPLETE = 1;
  public static int STATUS_UPLOAD_FAIL = 2;
  public static int STATUS_DOWNLOADING = 3;
  public static int STATUS_DOWNLOAD_COMPLETE = 4;
  public static int STATUS_DOWNLOAD_FAIL = 5;
  public static int STATUS_UPLOADING_PAUSE = 6;
  public static int STATUS_DOWNLOAD_PAUSE = 7;
  public static int STATUS_UPLOADQN_SUCCESS = 8;
  public static int STATUS_WX_UPLOAD_COMPLETE = 9;
  public static int STATUS_UPLOAD_READY_DELETE = 10;
  public static int STATUS_DOWNLOAD_READY_DELETE = 11;
  public static int STATUS_DOWNLOAD_WAITTING = 12;
  public static int STATUS_UPLOAD_WAITTING = 13;
  public static int STATUS_UPLOAD_NOTIFY_FAIL = 14;
  public static int STATUS_UPLOAD_WAITTING_PVWX = 15;
  /**
   * 上传速度
   */
  protected String speed;
  protected String filehash;
  /**
   * id is a boxed Long and may be null before assignment; unboxing a null id throws
   * NullPointerException.
   */
  private Long id;
  private String fileId;
  private String icon;
  private String name;
  /**
   * 上传状态 0 上传中 1,上传完成，2上传失败，3下载中,4 下载完成，5下载失败 , 6上传暂停, 7下载暂停，8上传时qn返回成功，9上传时微信返回成功,
   * 10上传失败未删除数据库数据，11下载失败未删除数据库数据，12等待下载，13等待上传
   */
  private int status;
  /**
   * offset is text while lastoffset is a long. The class keeps them separately, and neither setter
   * changes the other field.
   */
  private String offset;
  /**
   * percent is stored as given, with no clamping to any range.
   */
  private double percent;
  /**
   * 需要的时间
   */
  private String needTime;
  /**
   * 文件大小
   */
  private String size;
  private String parentkey;
  private String remotepath;
  /**
   * 下载的本地文件路径
   */
  private String localpath;
  private String key;
  /**
   * 是否取消上传任务
   */
  private boolean iscancel;
  /**
   * mime
   */
  private String mime;
  private String backupnum;
  /**
   * 缩略图
   */
  private String thumb;
  /**
   * 上传文件源Uri地址
   */
  private String uri;
  private String date;
  /**
   * starttime and lastoffset are primitive longs, so they start at 0 when the empty constructor is
   * used.
   */
  private long starttime;
  private long lastoffset;
  /**
   * 是否手动暂停
   */
  private boolean isManualPause;
  private String extra;
  private String extra1_1;
  /**
   * ctime is text here, unlike the long cTime of MediaItem and WXFileItem, so values moved between
   * these types need conversion.
   */
  private String ctime;
  private String persistentid;

  public TransferItem() {
  }

  /**
   * Every field is a positional argument and most are String. Swapping neighbours such as
   * remotepath and localpath compiles and stores each value in the wrong field, so check the
   * argument order against this parameter list when calling.
   */
  public TransferItem(
      String speed, String filehash, Long id, String fileId, String icon, String name, int status,
      String offset, double percent, String needTime, String size, String parentkey,
      String remotepath, String localpath, String key, boolean iscancel, String mime,
      String backupnum, String thumb, String uri, String date, long starttime, long lastoffset,
      boolean isManualPause, String extra, String extra1_1, String ctime, String persistentid) {
    this.speed = speed;
    this.filehash = filehash;
    this.id = id;
    this.fileId = fileId;
    this.icon = icon;
    this.name = name;
    this.status = status;
    this.offset = offset;
    this.percent = percent;
    this.needTime = needTime;
    this.size = size;
    this.parentkey = parentkey;
    this.remotepath = remotepath;
    this.localpath = localpath;
    this.key = key;
    this.iscancel = iscancel;
    this.mime = mime;
    this.backupnum = backupnum;
    this.thumb = thumb;
    this.uri = uri;
    this.date = date;
    this.starttime = starttime;
    this.lastoffset = lastoffset;
    this.isManualPause = isManualPause;
    this.extra = extra;
    this.extra1_1 = extra1_1;
    this.ctime = ctime;
    this.persistentid = persistentid;
  }

  public String getBackupnum() {
    return backupnum;
  }

  public String getCtime() {
    return ctime;
  }

  public String getDate() {
    return date;
  }

  public String getExtra() {
    return extra;
  }

  public String getExtra1_1() {
    return extra1_1;
  }

  public String getFileId() {
    return fileId;
  }

  public String getFilehash() {
    return filehash;
  }

  public String getIcon() {
    return icon;
  }

  public Long getId() {
    return id;
  }

  /**
   * getIsManualPause and isManualPause return the same field, and setIsManualPause and
   * setManualPause both write it, so either spelling may be used.
   */
  public boolean getIsManualPause() {
    return isManualPause;
  }

  /**
   * iscancel only records a flag; nothing in this class acts on it.
   */
  public boolean getIscancel() {
    return iscancel;
  }

  public String getKey() {
    return key;
  }

  public long getLastoffset() {
    return lastoffset;
  }

  public String getLocalpath() {
    return localpath;
  }

  public String getMime() {
    return mime;
  }

  public String getName() {
    return name;
  }

  public String getNeedTime() {
    return needTime;
  }

  public String getOffset() {
    return offset;
  }

  public String getParentkey() {
    return parentkey;
  }

  public double getPercent() {
    return percent;
  }

  public String getPersistentid() {
    return persistentid;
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

  public long getStarttime() {
    return starttime;
  }

  public int getStatus() {
    return status;
  }

  public String getThumb() {
    return thumb;
  }

  public String getUri() {
    return uri;
  }

  public boolean isManualPause() {
    return isManualPause;
  }

  public void setBackupnum(String backupnum) {
    this.backupnum = backupnum;
  }

  public void setCtime(String ctime) {
    this.ctime = ctime;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public void setExtra1_1(String extra1_1) {
    this.extra1_1 = extra1_1;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  public void setFilehash(String filehash) {
    this.filehash = filehash;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setIsManualPause(boolean isManualPause) {
    this.isManualPause = isManualPause;
  }

  public void setIscancel(boolean iscancel) {
    this.iscancel = iscancel;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setLastoffset(long lastoffset) {
    this.lastoffset = lastoffset;
  }

  public void setLocalpath(String localpath) {
    this.localpath = localpath;
  }

  public void setManualPause(boolean isManualPause) {
    this.isManualPause = isManualPause;
  }

  public void setMime(String mime) {
    this.mime = mime;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNeedTime(String needTime) {
    this.needTime = needTime;
  }

  public void setOffset(String offset) {
    this.offset = offset;
  }

  public void setParentkey(String parentkey) {
    this.parentkey = parentkey;
  }

  public void setPercent(double percent) {
    this.percent = percent;
  }

  public void setPersistentid(String persistentid) {
    this.persistentid = persistentid;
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

  public void setStarttime(long starttime) {
    this.starttime = starttime;
  }

  /**
   * Apart from the full constructor, this is the only way status changes.
   */
  public void setStatus(int status) {
    this.status = status;
  }

  public void setThumb(String thumb) {
    this.thumb = thumb;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  /**
   * Null strings print as 'null' inside the quotes.
   */
  @Override public String toString() {
    return "TransferItem{" +
        "speed='" + speed + '\'' +
        ", filehash='" + filehash + '\'' +
        ", id=" + id +
        ", fileId='" + fileId + '\'' +
        ", icon='" + icon + '\'' +
        ", name='" + name + '\'' +
        ", status=" + status +
        ", offset='" + offset + '\'' +
        ", percent=" + percent +
        ", needTime='" + needTime + '\'' +
        ", size='" + size + '\'' +
        ", parentkey='" + parentkey + '\'' +
        ", remotepath='" + remotepath + '\'' +
        ", localpath='" + localpath + '\'' +
        ", key='" + key + '\'' +
        ", iscancel=" + iscancel +
        ", mime='" + mime + '\'' +
        ", backupnum='" + backupnum + '\'' +
        ", thumb='" + thumb + '\'' +
        ", uri='" + uri + '\'' +
        ", date='" + date + '\'' +
        ", starttime=" + starttime +
        ", lastoffset=" + lastoffset +
        ", isManualPause=" + isManualPause +
        ", extra='" + extra + '\'' +
        ", extra1_1='" + extra1_1 + '\'' +
        '}';
  }
}
