/*
 * Plain holder pairing an order id with its pay parameters as JSON text; OrderDbUtils stores the
 * two fields as columns.
 */
package com.eltator.gamesdk.sql.dao;

/**
 * An order kept on the device while its payment runs: the order id and the pay params as JSON.
 */
public class Order {
    private String orderId;
    private String payParams;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayParams() {
        return payParams;
    }

    public void setPayParams(String payParams) {
        this.payParams = payParams;
    }
}
