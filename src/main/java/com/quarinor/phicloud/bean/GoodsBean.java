/*
 * Describes one purchasable item with an id, title, description, price and quota, all kept as
 * Strings in a Serializable holder. Price and quota must be parsed before any calculation, and
 * parsing fails on null or non-numeric text. The fields are package-private, so classes in this
 * package can bypass the setters.
 */
package com.quarinor.phicloud.bean;

import java.io.Serializable;

public class GoodsBean implements Serializable {
    String description;
    String goods_id;
    String price;
    String quota;
    String title;

    public String getDescription() {
        return description;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getPrice() {
        return price;
    }

    public String getQuota() {
        return quota;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Prints price and quota first, not in the declared field order.
     */
    @Override
    public String toString() {
        return "GoodsBean{" +
                "price='" + price + '\'' +
                ", quota='" + quota + '\'' +
                ", goods_id='" + goods_id + '\'' +
                ", description='" + description + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
