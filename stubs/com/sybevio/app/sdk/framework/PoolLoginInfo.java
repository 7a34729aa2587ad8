/**
 * Stand-in for the game's aggregation framework (the host program that loads this adapter): a
 * channel login handed to the framework's check.
 */
package com.sybevio.app.sdk.framework;

public class PoolLoginInfo {
    private String token;
    private String timestamp;
    private String openId;
    private String custom;
    private String other;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    /** The channel's account name. */
    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
