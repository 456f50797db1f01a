/*
 * Holds five text fields (description, privilegeno, id, title, picture), set through setters after
 * the implicit no-argument constructor. Being Serializable lets Java object serialization write
 * and restore it, and toString prints each field in quotes.
 */
package com.quarinor.phicloud.bean;

import java.io.Serializable;

public class PrivilegeBean implements Serializable {
  /**
   * The fields are package-private, so classes in this package can read and write them without
   * going through the accessors.
   */
  String description;
  String privilegeno;
  String id;
  String title;
  String picture;

  public String getDescription() {
    return description;
  }

  public String getId() {
    return id;
  }

  public String getPicture() {
    return picture;
  }

  public String getPrivilegeno() {
    return privilegeno;
  }

  public String getTitle() {
    return title;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setPicture(String picture) {
    this.picture = picture;
  }

  public void setPrivilegeno(String privilegeno) {
    this.privilegeno = privilegeno;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override public String toString() {
    return "PrivilegeBean{" +
        "description='" + description + '\'' +
        ", privilegeno='" + privilegeno + '\'' +
        ", id='" + id + '\'' +
        ", title='" + title + '\'' +
        ", picture='" + picture + '\'' +
        '}';
  }
}
