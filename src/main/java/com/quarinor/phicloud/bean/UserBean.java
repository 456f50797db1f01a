/*
 * Plain holder of the signed-in user's fields. Every getter returns its field as stored and every
 * setter stores its argument as given, with no checks or conversion, so whatever a caller or
 * parser puts in is what UserSession keeps.
 */
package com.quarinor.phicloud.bean;

/**
 * The signed-in user as the server sends it (login, getAccountDetails) and as UserSession keeps
 * it. id and sex are ints; birthday is epoch milliseconds as a string.
 */
public class UserBean {

    /**
     * id and sex are ints, so a user object whose fields were never set reads 0 for them, while
     * each String field stays null.
     */
    private int id;
    private String mobile;
    /**
     * token and refreshToken sit side by side with nothing tying them together; replacing one
     * through its setter leaves the other as it was.
     */
    private String token;
    private String refreshToken;
    private String nickname;
    private int sex;
    /**
     * Kept as text, so anyone who needs a date must parse it to a long first and handle a null or
     * empty value themselves.
     */
    private String birthday;
    private String avatar;
    private String tag;
    private String userType;
    private String expiredDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }
}
