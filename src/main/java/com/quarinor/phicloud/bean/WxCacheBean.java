/*
 * Holds one cached file's metadata and its backup-transfer progress as plain mutable fields. They
 * are filled one at a time through setters or all at once through the seventeen-argument
 * constructor. No method checks or derives anything: each getter returns its stored field, and
 * toString prints every field in declaration order.
 */
package com.quarinor.phicloud.bean;

public class WxCacheBean {
    /**
     * Protected rather than private, so subclasses and classes in this package can reach filehash
     * and bunketName without the accessors.
     */
    protected String filehash;
    protected String bunketName;
    /**
     * A Long wrapper, so it can stay null until an id is assigned, unlike the primitive timestamps
     * below.
     */
    private Long id;
    private String name;
    private String path;
    private String backupStatus;
    /**
     * Primitive long, so an unset time reads as 0, never null. getCTime/getcTime and
     * setCTime/setcTime all reach this one field.
     */
    private long cTime;
    private long mTime;
    private String mime;
    private String parentkey;
    private String key;
    /**
     * Progress is stored as a double, and the bean places no range on it.
     */
    private double percent;
    private String remotepath;
    /**
     * speed and size are kept as text, so no arithmetic or unit handling happens in this class.
     */
    private String speed;
    private String size;
    private String extra1;
    private String extra2;

    /**
     * Leaves every reference field, including id, null, and cTime, mTime and percent at zero.
     */
    public WxCacheBean() {
    }


    /**
     * Arguments map one-to-one onto fields in declaration order. Many neighbours share type
     * String, and cTime and mTime share long, so passing two of them in swapped order still
     * compiles.
     */
    public WxCacheBean(String filehash, String bunketName, Long id, String name, String path, String backupStatus, long cTime, long mTime, String mime, String parentkey, String key, double percent, String remotepath, String speed, String size, String extra1, String extra2) {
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
        this.extra1 = extra1;
        this.extra2 = extra2;
    }


    public String getBackupStatus() {
        return backupStatus;
    }

    public String getBunketName() {
        return bunketName;
    }

    /**
     * Returns the same value as getcTime further down; both read cTime.
     */
    public long getCTime() {
        return cTime;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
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

    /**
     * Returns the same value as getmTime further down; both read mTime.
     */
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

    /**
     * setCTime and setcTime write the same field, so whichever is called last wins.
     */
    public void setCTime(long cTime) {
        this.cTime = cTime;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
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

    /**
     * setMTime and setmTime write the same field, so whichever is called last wins.
     */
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

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers print bare, so a null name shows
        // as 'null' and looks the same as the literal text null.
        return "WxCacheBean{" +
                "filehash='" + filehash + '\'' +
                ", bunketName='" + bunketName + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", backupStatus='" + backupStatus + '\'' +
                ", cTime=" + cTime +
                ", mTime=" + mTime +
                ", mime='" + mime + '\'' +
                ", parentkey='" + parentkey + '\'' +
                ", key='" + key + '\'' +
                ", percent=" + percent +
                ", remotepath='" + remotepath + '\'' +
                ", speed='" + speed + '\'' +
                ", size='" + size + '\'' +
                ", extra1='" + extra1 + '\'' +
                ", extra2='" + extra2 + '\'' +
                '}';
    }
}
