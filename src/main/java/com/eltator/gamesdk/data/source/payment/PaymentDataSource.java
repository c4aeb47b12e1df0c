/*
 * Declares the payment calls an implementation must provide, each paired with its callback
 * interface from payment.Contract.
 */
package com.eltator.gamesdk.data.source.payment;

import com.eltator.game.sdk.TWPayParams;

/**
 * Payment look-ups and requests. Every result arrives through the given callback.
 */
public interface PaymentDataSource {
    void loadPayChannel(Contract.GetPayChannelCallback callback);

    void loadMarquee(Contract.GetMarqueeCallback callback);

    void query(String orderId, Contract.QueryCallback callback);

    /**
     * startTime and endTime are plain strings; this interface fixes no format for them, so callers
     * must use the one the implementation expects.
     */
    void loadPayRecords(String uname, String uid, String appId, String startTime, String endTime, Contract.GetPayRecordCallback callback);

    void requestWapPayment(String userId, String userName, String method, TWPayParams payParams, Contract.GetPayCallBack callBack);
}
