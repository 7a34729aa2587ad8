/**
 * Stand-in for the game's aggregation framework (the host program that loads this adapter): what
 * the game wants to buy.
 */
package com.sybevio.app.sdk.framework;

public class PoolPayInfo {
    private String amount;
    private String exchange;
    private String productName;
    private String productDesc;
    private String serverID;
    private String roleID;
    private String roleName;
    private String custom;

    /** The price as a decimal string, e.g. "0.99". */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /** Game currency per unit of amount, as an integer string. */
    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }
}
