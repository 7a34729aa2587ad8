/*
 * Holds four text values for a comment (title, content, support and thank), each written by a
 * setter and read back by a getter.
 */
package com.sh.androidptsdk.common.entity;

/**
 * 评论信息
 */

public class CommentInfo {
    private String content;
    private String support;
    private String thank;
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The setter is spelled setSuport, but it writes the support field that getSupport returns.
     */
    public void setSuport(String support) {
        this.support = support;
    }

    public void setThank(String thank) {
        this.thank = thank;
    }

    public String getContent() {
        return content;
    }

    public String getSupport() {
        return support;
    }

    public String getThank() {
        return thank;
    }

    public String getTitle() {
        return title;
    }
}
