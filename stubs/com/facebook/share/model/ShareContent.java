package com.facebook.share.model;

/** Stand-in for Facebook's ShareContent: the base of shared content, with its hashtag. */
public abstract class ShareContent {
    private final ShareHashtag shareHashtag;

    ShareContent(ShareHashtag shareHashtag) {
        this.shareHashtag = shareHashtag;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }
}
