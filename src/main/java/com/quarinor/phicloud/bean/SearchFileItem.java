package com.quarinor.phicloud.bean;

/**
 * One result of a file name search. It has the shape of a FileItem, so a result can be opened
 * wherever a FileItem is taken.
 */
public class SearchFileItem extends FileItem {
}
