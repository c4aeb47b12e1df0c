/*
 * The order sits directly under data as a TWOrder, with no extra wrapper.
 */
package com.eltator.gamesdk.net.model;

/**
 * Answer of pay/create and ly/sy_make_order: the order, or why it was refused.
 */
public class GetOrderResult extends BaseDataV2 {
    private TWOrder data;

    public TWOrder getData() {
        return data;
    }
}
