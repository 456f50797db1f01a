/*
 * Carries four text fields, ctime, key, num and url, with plain accessors and no validation. Even
 * num and ctime stay Strings, so numeric or time comparison needs parsing by the caller, and
 * toString prints key and url before ctime and num.
 */
package com.quarinor.phicloud.bean;

public class ContactVersionBean {
    String ctime;
    String key;
    String num;
    String url;

    public String getCtime() {
        return ctime;
    }

    public String getKey() {
        return key;
    }

    public String getNum() {
        return num;
    }

    public String getUrl() {
        return url;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "ContactVersionBean{" +
                "key='" + key + '\'' +
                ", url='" + url + '\'' +
                ", ctime='" + ctime + '\'' +
                ", num='" + num + '\'' +
                '}';
    }
}
