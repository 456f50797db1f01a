package com.quarinor.phicloud.bean;

/**
 * One row of a contact's detail: a phone number with its phone type, or an email (type 10).
 */
public class ContactTelBean {

    private int type;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
