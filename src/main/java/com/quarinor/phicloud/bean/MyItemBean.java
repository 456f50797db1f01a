package com.quarinor.phicloud.bean;

/**
 * An entry of the personal page's item list. The list is declared but never filled, so the entry
 * holds nothing yet.
 */
public class MyItemBean {
}
