/*
 * Stand-in for SwipeMenuItem of the swipe-menu list library (com.swipe.menu), which no registry
 * serves: one button of a swipe menu (background resource, width in px, title, title color and
 * title size in sp).
 */
package com.swipe.menu;

import android.content.Context;
import android.graphics.Color;

public class SwipeMenuItem {
    private final Context context;
    private int backgroundRes;
    private int width;
    private String title;
    private int titleColor = Color.WHITE;
    private int titleSize = 16;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** A drawable or color resource id. */
    public void setBackground(int resId) {
        this.backgroundRes = resId;
    }

    public int getBackground() {
        return backgroundRes;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }
}
