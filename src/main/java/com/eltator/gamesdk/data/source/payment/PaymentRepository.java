/*
 * Forwards each payment call unchanged to a PaymentService created in the constructor, giving
 * callers one shared instance through provide().
 */
package com.eltator.gamesdk.data.source.payment;

import com.eltator.game.sdk.TWPayParams;

public final class PaymentRepository implements PaymentDataSource{
    public static PaymentRepository repository = null;

    /**
     * Creates the shared repository on the first call and hands back the same object afterwards;
     * since the field and constructor are public, other code can still replace it or build
     * separate instances.
     */
    public static PaymentRepository provide() {
        if (repository == null) {
            repository = new PaymentRepository();
        }
        return repository;
    }

    /**
     * Set once to a PaymentService; each override below just passes its arguments on.
     */
    public final PaymentDataSource dataSource;

    public PaymentRepository() {
        dataSource = new PaymentService();
    }
    @Override
    public void loadPayChannel(Contract.GetPayChannelCallback callback) {
        dataSource.loadPayChannel(callback);
    }

    @Override
    public void loadMarquee(Contract.GetMarqueeCallback callback) {
        dataSource.loadMarquee(callback);
    }

    @Override
    public void query(String orderId, Contract.QueryCallback callback) {
        dataSource.query(orderId,callback);
    }

    @Override
    public void loadPayRecords(String uname, String uid, String appId, String startTime, String endTime, Contract.GetPayRecordCallback callback) {
        dataSource.loadPayRecords(uname, uid, appId, startTime, endTime, callback);
    }

    @Override
    public void requestWapPayment(String userId, String userName, String method, TWPayParams payParams, Contract.GetPayCallBack callBack) {
        dataSource.requestWapPayment(userId,userName,method,payParams,callBack);
    }
}
