/*
 * Carries a pay result to the game: the page's result code and message, plus the product id and
 * money of the order. It is a plain holder, so code stays 0 and the texts stay null until they are
 * set.
 */
package com.sh.androidptsdk.common.entity;

/**
 * 支付结果：回调给游戏
 */
public class PayBackInfo {
    private int code;
    private String msg;
    private String productId;
    private String money;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getProductId() {
        return productId;
    }

    public String getMoney() {
        return money;
    }
}
