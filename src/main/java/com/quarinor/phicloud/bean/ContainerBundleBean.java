/*
 * Holds the state of one stored file entry: local name, path and mime type, remote path, a key and
 * parent key, a hash, the bucket name, a backup status, progress percent, speed and size, two
 * timestamps and two extra text slots. Every field is set either through the all-argument
 * constructor or the individual setters. Nothing is derived or validated, so the values are only
 * as consistent as the caller makes them.
 */
package com.quarinor.phicloud.bean;

public class ContainerBundleBean {

    private String parentkey;
    private String mime;
    private Long id;
    private String name;
    private String path;
    private String size;
    private String key;
    /**
     * bunketName and filehash are protected, unlike the other private fields, so subclasses and
     * classes in this package can use them directly.
     */
    protected String bunketName; //存储桶名称

    /**
     * percent is a double, while size and speed are Strings, so progress arithmetic works on the
     * stored value but size and speed must be parsed before any math.
     */
    private double percent;

    /**
     * cTime and mTime are plain longs and stay 0 when only the no-argument constructor is used and
     * no setter runs.
     */
    private long cTime;
    private long mTime;
    private String remotepath;
    private String speed;
    protected String filehash;
    private String backupStatus;
    private String extra1;
    private String extra2;

    public ContainerBundleBean() {
    }

    /**
     * Parameters follow toString's order, not the field declaration order. Many neighbouring ones
     * are Strings, so swapping two arguments, such as speed and size, compiles and silently stores
     * each value in the wrong field. id is a Long and may be null.
     */
    public ContainerBundleBean(String filehash, String bunketName, Long id, String name, String path, String backupStatus, long cTime, long mTime, String mime, String parentkey, String key, double percent, String remotepath, String speed, String size, String extra1, String extra2) {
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

    public void setBackupStatus(String backupStatus) {
        this.backupStatus = backupStatus;
    }

    public void setBunketName(String bunketName) {
        this.bunketName = bunketName;
    }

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

    /**
     * Prints every field in the constructor's parameter order, with String fields quoted and
     * numeric ones bare.
     */
    @Override
    public String toString() {
        return "ContainerBundleBean{" +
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
