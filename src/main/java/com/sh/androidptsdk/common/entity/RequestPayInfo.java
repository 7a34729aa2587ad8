/*
 * Collects the parameters of a payment request, and every field starts at a default value. Callers
 * set the values they need and read them back through matching getters; the class does no
 * validation. toString prints most fields as quoted key=value pairs.
 */
package com.sh.androidptsdk.common.entity;

/**
 * 支付请求数据
 */
public class RequestPayInfo {
    private String gameId = "";//游戏ID
    /**
     * Defaults to "1.0", while the other String fields start as empty strings rather than null.
     */
    private String version = "1.0";
    private String account = "";
    /**
     * serverId, playersId and gold all default to 0 when their setters are not called.
     */
    private int serverId = 0;
    private int playersId = 0;
    private int gold = 0;
    /**
     * A float keeps about 7 significant digits, so large amounts lose cents.
     */
    private float money = 0.00f;//支付金额
    /**
     * Starts as "215" rather than empty, so a request built without setProductId still carries
     * that value.
     */
    private String productId = "215";
    private String cpExtend = "";//CP额外参数
    private String sysModel = "";//系统类型
    private String orderId = "";//订单ID
    private String roleId = "";
    private String roleName = "";
    private String product = "";//商品名称
    /**
     * Has a setter and getter but is not included in toString.
     */
    private String grepType = "";//支付类型

    public void setGrepType(String grepType) {
        this.grepType = grepType;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setPlayersId(int playersId) {
        this.playersId = playersId;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    /**
     * Stores the float exactly as given, with no rounding or range check; negative or zero amounts
     * are accepted.
     */
    public void setMoney(float money) {
        this.money = money;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCpExtend(String cpExtend) {
        this.cpExtend = cpExtend;
    }

    public void setSysModel(String sysModel) {
        this.sysModel = sysModel;
    }


    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getAccount() {
        return account;
    }

    public String getCpExtend() {
        return cpExtend;
    }

    public String getGameId() {
        return gameId;
    }

    public int getGold() {
        return gold;
    }

    public String getGrepType() {
        return grepType;
    }

    public float getMoney() {
        return money;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPlayersId() {
        return playersId;
    }

    public String getProduct() {
        return product;
    }

    public String getProductId() {
        return productId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getServerId() {
        return serverId;
    }

    public String getSysModel() {
        return sysModel;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Numeric fields are quoted like strings: serverId 3 prints as serverId='3' and money 6.0f
        // as money='6.0'. grepType is left out.
        return "PTRequestPay{" +
                "gameId='" + gameId + '\'' +
                ", version='" + version + '\'' +
                ", account='" + account + '\'' +
                ", serverId='" + serverId + '\'' +
                ", playersId='" + playersId + '\'' +
                ", gold='" + gold + '\'' +
                ", money='" + money + '\'' +
                ", productId='" + productId + '\'' +
                ", cpExtend='" + cpExtend + '\'' +
                ", sysModel='" + sysModel + '\'' +
                ", orderId='" + orderId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", product='" + product + '\'' +
                '}';
    }
}
