package com.quarinor.phicloud.bean;

/**
 * A point drawn by BubbleRenderer, relative to the renderer's offset.
 */
public class Element {
    public float x, y;
}
