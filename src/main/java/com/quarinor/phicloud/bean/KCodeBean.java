/*
 * Holds one order record: order number, goods title and type, paid price and pay time, all as
 * Strings with plain accessors. Only the default constructor exists, so every field stays null
 * until its setter runs, and price and time need parsing before use as numbers or dates.
 */
package com.quarinor.phicloud.bean;

public class KCodeBean {
    private String goodsOrderNo;
    private String goodsTitle;
    private String goodsType;
    private String payPrice;
    private String payTime;

    public String getGoodsOrderNo() {
        return goodsOrderNo;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setGoodsOrderNo(String goodsOrderNo) {
        this.goodsOrderNo = goodsOrderNo;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
