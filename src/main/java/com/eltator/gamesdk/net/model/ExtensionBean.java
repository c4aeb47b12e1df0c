/*
 * Unlike the answer beans, it extends nothing and so has no code or message. Each field is either
 * one text block or part of the discount data.
 */
package com.eltator.gamesdk.net.model;

/**
 * What the cashier shows, read from the JSON in TWPayParams.extension.
 */
public class ExtensionBean {
    private String title_block;
    private String body_block;
    private String desc_block;
    /**
     * An int flag; a key missing from the JSON leaves 0.
     */
    private int has_discount;
    private String discount_label;
    /**
     * Kept as a string, in whatever format the server wrote the amount.
     */
    private String after_discount_money;

    public String getTitle_block() {
        return title_block;
    }

    public String getBody_block() {
        return body_block;
    }

    public String getDesc_block() {
        return desc_block;
    }

    public int getHas_discount() {
        return has_discount;
    }

    public String getDiscount_label() {
        return discount_label;
    }

    public String getAfter_discount_money() {
        return after_discount_money;
    }
}
