/*
 * Holds dynamic configuration values: logo addresses, contact fields, a page url, a protocol
 * string, an is_change flag, two untyped lists and a nested CommentInfo. It is a plain holder, and
 * every field is written and read through its own setter and getter with no checks.
 */
package com.sh.androidptsdk.common.entity;

import java.util.List;

/**
 * 动态数据
 */

public class DynamicInfo {
    /**
     * All six String fields start as null and stay null until their own setter is called, so
     * callers must allow for null.
     */
    private String bg_logo, fb_fans, float_hide_logo, float_logo, sm_logo, is_change;
    private String openfbpageurl, phone, qq, qq_group;
    private String protocol;
    /**
     * Both are raw Lists with no element type, so callers must cast the elements they read. The
     * getters return the stored list itself, so changes made through it show up in this object.
     */
    private List lointype, cs;
    /**
     * Stays null until setCommentInfo is called; getCommentInfo gives back the same object that
     * was passed in.
     */
    private CommentInfo commentInfo;

    public void setCs(List cs) {
        this.cs = cs;
    }

    public void setLointype(List lointype) {
        this.lointype = lointype;
    }

    public void setOpenfbpageurl(String openfbpageurl) {
        this.openfbpageurl = openfbpageurl;
    }

    public void setCommentInfo(CommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    public void setFb_fans(String fb_fans) {
        this.fb_fans = fb_fans;
    }

    public void setFloat_hide_logo(String float_hide_logo) {
        this.float_hide_logo = float_hide_logo;
    }

    public void setFloat_logo(String float_logo) {
        this.float_logo = float_logo;
    }

    public void setSm_logo(String sm_logo) {
        this.sm_logo = sm_logo;
    }

    public void setBg_logo(String bg_logo) {
        this.bg_logo = bg_logo;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setIs_change(String is_change) {
        this.is_change = is_change;
    }

    public void setQq_group(String qq_group) {
        this.qq_group = qq_group;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getBg_logo() {
        return bg_logo;
    }

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    public List getCs() {
        return cs;
    }

    public String getFb_fans() {
        return fb_fans;
    }

    public String getFloat_hide_logo() {
        return float_hide_logo;
    }

    public String getFloat_logo() {
        return float_logo;
    }

    public String getIs_change() {
        return is_change;
    }

    public List getLointype() {
        return lointype;
    }

    public String getOpenfbpageurl() {
        return openfbpageurl;
    }

    public String getPhone() {
        return phone;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getQq() {
        return qq;
    }

    public String getQq_group() {
        return qq_group;
    }

    public String getSm_logo() {
        return sm_logo;
    }
}
