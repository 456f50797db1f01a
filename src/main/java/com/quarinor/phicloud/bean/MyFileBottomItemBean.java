/*
 * Pairs an int icon value with a name and an optional int tag, all read back through getters;
 * toString prints all three.
 */
package com.quarinor.phicloud.bean;

public class MyFileBottomItemBean {
  private int icon;
  private String name;
  private int tag;

  public MyFileBottomItemBean(int icon, String name) {
    this.icon = icon;
    this.name = name;
  }

  /**
   * Delegates to the two-argument constructor first and then sets tag. With the two-argument
   * constructor alone, tag stays 0, and no setter exists to change it later.
   */
  public MyFileBottomItemBean(int icon, String name, int tag) {
    this(icon, name);
    this.tag = tag;
  }

  public int getIcon() {
    return icon;
  }

  public String getName() {
    return name;
  }

  public int getTag() {
    return tag;
  }

  public void setIcon(int icon) {
    this.icon = icon;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override public String toString() {
    return "MyFileBottomItemBean{" +
        "icon=" + icon +
        ", name='" + name + '\'' +
        ", tag=" + tag +
        '}';
  }
}
