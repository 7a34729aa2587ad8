package com.linecorp.linesdk.auth;

/** Stand-in for LINE's LineLoginResult: the outcome, the credential and the profile of a login. */
public class LineLoginResult {
    /** Outcome of a login. */
    public enum ResponseCode { SUCCESS, CANCEL }

    /** The access token. */
    public static class AccessToken {
        private final String tokenString;

        AccessToken(String tokenString) {
            this.tokenString = tokenString;
        }

        public String getTokenString() {
            return tokenString;
        }
    }

    /** The credential of a successful login. */
    public static class Credential {
        private final AccessToken accessToken;

        Credential(AccessToken accessToken) {
            this.accessToken = accessToken;
        }

        public AccessToken getAccessToken() {
            return accessToken;
        }
    }

    /** The profile of the signed-in user. */
    public static class Profile {
        private final String userId;

        Profile(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    private final ResponseCode responseCode;
    private final Credential credential;
    private final Profile profile;

    LineLoginResult(ResponseCode responseCode, String token, String userId) {
        this.responseCode = responseCode;
        this.credential = token == null ? null : new Credential(new AccessToken(token));
        this.profile = userId == null ? null : new Profile(userId);
    }

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public Credential getLineCredential() {
        return credential;
    }

    public Profile getLineProfile() {
        return profile;
    }

    /** What went wrong: the response code when there is no credential, else null. */
    public String getErrorData() {
        return credential == null ? "login " + responseCode : null;
    }
}
