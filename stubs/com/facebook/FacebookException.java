package com.facebook;

/** Stand-in for Facebook's FacebookException: an error reported by a login or share result. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
