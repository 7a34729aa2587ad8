package com.facebook.share;

/** Stand-in for Facebook's Sharer: holds the result type of a share. */
public interface Sharer {

    /** A completed share. */
    class Result {
        public Result() {
        }
    }
}
