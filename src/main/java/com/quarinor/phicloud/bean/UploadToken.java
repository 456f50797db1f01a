/*
 * Holds an upload token string together with key, parentKey and uploadfilename. The fields are set
 * through setters after the implicit no-argument constructor and read back through getters.
 */
package com.quarinor.phicloud.bean;

public class UploadToken {
  /**
   * All four fields stay null until their setters run.
   */
  private String uploadtoken;
  private String key;
  private String parentKey;
  private String uploadfilename;

  public String getKey() {
    return key;
  }

  public String getParentKey() {
    return parentKey;
  }

  public String getUploadfilename() {
    return uploadfilename;
  }

  public String getUploadtoken() {
    return uploadtoken;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setParentKey(String parentKey) {
    this.parentKey = parentKey;
  }

  public void setUploadfilename(String uploadfilename) {
    this.uploadfilename = uploadfilename;
  }

  public void setUploadtoken(String uploadtoken) {
    this.uploadtoken = uploadtoken;
  }

  @Override public String toString() {
    return "UploadToken{" +
        "uploadtoken='" + uploadtoken + '\'' +
        ", key='" + key + '\'' +
        ", uploadfilename='" + uploadfilename + '\'' +
        '}';
  }
}
