/**
 * Stand-in for the game's aggregation framework (the host program that loads this adapter): an
 * order the framework created.
 */
package com.sybevio.app.sdk.framework;

public class PoolPayOrderInfo {
    private final String queryId;
    private final String serverID;
    private final String postAmount;
    private final String roleID;

    PoolPayOrderInfo(String queryId, String serverID, String postAmount, String roleID) {
        this.queryId = queryId;
        this.serverID = serverID;
        this.postAmount = postAmount;
        this.roleID = roleID;
    }

    /** The framework's order id. */
    public String getQueryId() {
        return queryId;
    }

    public String getServerID() {
        return serverID;
    }

    /** The amount the order was created for. */
    public String getPostAmount() {
        return postAmount;
    }

    public String getRoleID() {
        return roleID;
    }
}
