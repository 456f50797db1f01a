/*
 * Models one contact with an id, a name, lists of phone numbers and emails, and a pinyin string
 * from which setPinyin derives the index character. setEmail, setPhoneList and setPinyin return
 * the bean so calls can be chained, and each nested class holds one number or address with an int
 * type.
 */
package com.quarinor.phicloud.bean;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactInfoBean implements Serializable {

    private String id;
    private String name;
    /**
     * The lists start empty rather than null, but the setters replace them with whatever is
     * passed, null included.
     */
    private List<PhoneInfo> phoneList = new ArrayList<>();
    private List<EmailInfo> email = new ArrayList<>();
    private String pinyin;
    private char firstChar;

    public ContactInfoBean() {
    }

    public ContactInfoBean(String name) {
        this.name = name;
    }

    public List<EmailInfo> getEmail() {
        return email;
    }

    public char getFirstChar() {
        return firstChar;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<PhoneInfo> getPhoneList() {
        return phoneList;
    }

    public String getPinyin() {
        return pinyin;
    }

    public ContactInfoBean setEmail(List<EmailInfo> email) {
        this.email = email;
        return this;
    }

    public void setFirstChar(char firstChar) {
        this.firstChar = firstChar;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ContactInfoBean setPhoneList(List<PhoneInfo> phoneList) {
        this.phoneList = phoneList;
        return this;
    }

    /**
     * Needs name set first, since name.equals runs here and throws on null; pinyin must be
     * non-null too. Example: pinyin "zhang" gives 'Z', while "123" or "" gives '#', and a name
     * equal to the literal checked below forces '#' whatever the pinyin.
     */
    public ContactInfoBean setPinyin(String pinyin) {
        this.pinyin = pinyin;
        String firstStr = (pinyin.length() > 0) ? pinyin.substring(0, 1) : "";
        if (firstStr.matches("[A-Za-z]")) {       //是字母
            firstChar = firstStr.toUpperCase().charAt(0);
        } else {
            firstChar = '#';
        }
        if (name.equals("无姓名")) {
            firstChar = '#';
        }
        return this;
    }

    /**
     * Besides building the string, logs every phone and email entry at info level; the list parts
     * print each nested object in Object's default form, since neither nested class overrides
     * toString.
     */
    @Override
    public String toString() {
        for (PhoneInfo p : phoneList) {
            Log.i("xu", "tel" + p.number + " type:" + p.type);
        }
        for (EmailInfo e : email) {
            Log.i("xu", "eamil" + e.email + " type:" + e.type);
        }
        return "{name: " + name + ", number: " + phoneList.toString() + ", email: "
                + email.toString() + "}";
    }

    public static class EmailInfo implements Serializable {
        public String email;
        public int type;
    }

    public static class PhoneInfo implements Serializable {
        public String number;
        public int type;
    }
}
