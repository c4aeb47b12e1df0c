/*
 * A serializable bean for one payment: product, price, coin count, server, role, order ID,
 * extension, voucher code and the hb flag, each with a plain getter and setter and no validation.
 * Being Serializable lets it go into a Bundle or Intent. TwConnectSDK.getOrderSuccess writes
 * voucherCode on the same instance the game passed to pay.
 */
package com.eltator.game.sdk;

import java.io.Serializable;

/**
 * What the game sends with a payment: the product, the price and the role that pays.
 */
public class TWPayParams implements Serializable {
    /**
     * Every field starts as null, zero or false; this class requires none of them.
     */
    private String productId;
    private String productName;
    private String productDesc;
    private int price;
    private int coinNum;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * GameActivity's deleteDatabaseOrder callback logs this field.
     */
    private String orderID;
    private String extension;
    /**
     * Null until set; the coupon dialog sets it to the picked code, or to the empty string when
     * the pick is undone.
     */
    private String voucherCode;
    private boolean hb;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public boolean isHb() {
        return hb;
    }

    public void setHb(boolean hb) {
        this.hb = hb;
    }
}
