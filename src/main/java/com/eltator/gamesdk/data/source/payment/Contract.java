/*
 * Callback interfaces for the payment requests that PaymentDataSource declares: each has one
 * method receiving the loaded result and onDataNotAvailable with an error code and message, so
 * every request ends in the callback rather than a return value.
 */
package com.eltator.gamesdk.data.source.payment;

import com.eltator.gamesdk.model.vo.Marquee;
import com.eltator.gamesdk.net.model.PayRecordBean;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;
import com.eltator.gamesdk.net.model.RetPayTypeBean;

/**
 * Callbacks of the payment requests.
 */
public class Contract {

    public interface GetPayChannelCallback {
        void onPayChannelLoaded(RetPayTypeBean bean);

        void onDataNotAvailable(int errorCode, String errorMsg);
    }

    /**
     * Unlike the others, it delivers a Marquee from model.vo instead of a response bean from
     * net.model.
     */
    public interface GetMarqueeCallback {
        void onMarqueeLoaded(Marquee marquee);

        void onDataNotAvailable(int errorCode, String errorMsg);
    }

    public interface QueryCallback {
        void onResultLoaded(QueryOrderResultBean result);

        void onDataNotAvailable(int errorCode, String errorMsg);
    }

    public interface GetPayRecordCallback {
        void onPayRecordLoaded(PayRecordBean bean);

        void onDataNotAvailable(int errorCode, String errorMsg);
    }

    public interface GetPayCallBack {
        void onPayInfoResult(RechargeWebJavaBean entity);

        void onDataNotAvailable(int errorCode, String msg);
    }
}
