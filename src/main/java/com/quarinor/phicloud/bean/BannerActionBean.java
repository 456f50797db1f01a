/*
 * Pairs an action path with an action value in a plain mutable holder; BannerDataBean keeps one of
 * these as its action, and toString prints both fields quoted, showing null for either one left
 * unset.
 */
package com.quarinor.phicloud.bean;

public class BannerActionBean {
    private String actionPath;
    private String actionValue;

    public String getActionPath() {
        return actionPath;
    }

    public String getActionValue() {
        return actionValue;
    }

    public void setActionPath(String actionPath) {
        this.actionPath = actionPath;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    @Override
    public String toString() {
        return "BannerActionBean{" +
                "actionPath='" + actionPath + '\'' +
                ", actionValue='" + actionValue + '\'' +
                '}';
    }
}
