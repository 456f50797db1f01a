/*
 * Wraps a response as a numeric code, a message, an error text and a MetadataBean;
 * isResponseSuccess turns the code into a yes/no answer.
 */
package com.quarinor.phicloud.bean;

/**
 * 通用结果封装类
 *
 */
public class ResultBean {
  /**
   * responseCode is a primitive int, so a result whose code was never set reads 0 rather than
   * null.
   */
  private int responseCode;
  private String responseMsg;
  private String responseError;
  private MetadataBean responseMetadata;

  public int getResponseCode() {
    return responseCode;
  }

  public String getResponseError() {
    return responseError;
  }

  public MetadataBean getResponseMetadata() {
    return responseMetadata;
  }

  public String getResponseMsg() {
    return responseMsg;
  }

  /**
   * True only for code 200. Any other value, including 201, 204 or the default 0, gives false.
   */
  public boolean isResponseSuccess(){
    if (200==responseCode){
      return true;
    }else {
      return false;
    }
  }

  public void setResponseCode(int responseCode) {
    this.responseCode = responseCode;
  }

  public void setResponseError(String responseError) {
    this.responseError = responseError;
  }

  public void setResponseMetadata(MetadataBean responseMetadata) {
    this.responseMetadata = responseMetadata;
  }

  public void setResponseMsg(String responseMsg) {
    this.responseMsg = responseMsg;
  }

  @Override public String toString() {
    return "ResultBean{" +
        "responseCode=" + responseCode +
        ", responseMsg='" + responseMsg + '\'' +
        ", responseError='" + responseError + '\'' +
        ", responseMetadata=" + responseMetadata +
        '}';
  }
}
