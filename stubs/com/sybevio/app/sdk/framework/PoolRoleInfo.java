/** Stand-in for the game's aggregation framework (the host program that loads this adapter): a role report. */
package com.sybevio.app.sdk.framework;

public class PoolRoleInfo {
    private String callType;

    /** Why the role is reported: "2" for a newly created role. */
    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }
}
