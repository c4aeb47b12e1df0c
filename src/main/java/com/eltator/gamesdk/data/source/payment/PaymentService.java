/*
 * Issues the cashier's network requests: the pay channel list, the marquee notice, payment
 * records, order state, and switching an order to a chosen pay method. Two request styles are
 * used: base-URL calls picked by an action name through addDo with a CallBackAdapter, and
 * encrypted postV2 calls to fixed endpoints with a BaseCallback. The postV2 replies are judged by
 * error code, 0 meaning success, while the base-URL replies are passed on without such a check.
 */
package com.eltator.gamesdk.data.source.payment;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.model.vo.Marquee;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.PayRecordBean;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;
import com.eltator.gamesdk.net.model.RetPayTypeBean;

public final class PaymentService implements PaymentDataSource {



    /**
     * Asks for the list of pay types with action retPayType; onError runs the adapter's own
     * handling first and then reports the code and message, and a parsed bean goes to
     * onPayChannelLoaded without any error-code check.
     */
    @Override
    public void loadPayChannel(Contract.GetPayChannelCallback callback) {
        // Base-URL requests are built without setEncrypt, unlike the postV2 calls below.
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("retPayType")
                .build()
                .execute(new CallBackAdapter<RetPayTypeBean>(RetPayTypeBean.class) {
                    @Override
                    public void onError(int code,String error) {
                        super.onError(code,error);
                        callback.onDataNotAvailable(code,error);
                    }

                    @Override
                    public void onNext(RetPayTypeBean bean) {
                        callback.onPayChannelLoaded(bean);
                    }
                });
    }

    /**
     * Loads the notice shown along the top of the cashier (do=getMarquee). No notice leaves data
     * empty, which hides the strip.
     */
    @Override
    public void loadMarquee(final Contract.GetMarqueeCallback callback) {
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("getMarquee")
                .build()
                .execute(new CallBackAdapter<MarqueeBean>(MarqueeBean.class) {
                    @Override
                    public void onError(int code, String error) {
                        // The adapter's handling runs before the callback hears of the failure, as
                        // in loadPayChannel.
                        super.onError(code, error);
                        callback.onDataNotAvailable(code, error);
                    }

                    @Override
                    public void onNext(MarqueeBean bean) {
                        // Hands on only the inner data object and drops the rest of the reply; no
                        // error-code check is made here.
                        callback.onMarqueeLoaded(bean.data);
                    }
                });
    }

    /**
     * Answer of do=getMarquee.
     */
    public static class MarqueeBean extends BaseData {
        /**
         * Private yet read by loadMarquee, which Java allows because MarqueeBean is nested in
         * PaymentService.
         */
        private Marquee data;
    }

    /**
     * Asks for the user's payments between two times (Unix seconds) and their total.
     */
    @Override
    public void loadPayRecords(String uname, String uid, String appId, String startTime, String endTime, final Contract.GetPayRecordCallback callback) {
        TwHttpUtils.getInstance()
                .postV2()
                .url("https://sdkapi.gamehost.example/v2022/pay/records")
                .setEncrypt(true)
                .addParams("user_name", uname)
                .addParams("user_id", uid)
                .addParams("app_id", appId)
                .addParams("start_time", startTime)
                .addParams("end_time", endTime)
                .build()
                .execute(new BaseCallback<PayRecordBean>(PayRecordBean.class) {
                    @Override
                    public void onError(int errorCode, String errorMessage, String url, String params) {
                        callback.onDataNotAvailable(errorCode, errorMessage);
                    }

                    @Override
                    public void onNext(PayRecordBean response) {
                        // Code 0 delivers the whole PayRecordBean; any other code is reduced to
                        // the server's code and message through onDataNotAvailable, the same path
                        // as a transport failure, so the callback can't tell the two apart.
                        if (response.getErrorCode() == 0) {
                            callback.onPayRecordLoaded(response);
                        } else {
                            callback.onDataNotAvailable(response.getErrorCode(), response.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * Reads an order's state by order_id; a zero code gives onResultLoaded, while request failures
     * and non-zero codes both end in onDataNotAvailable.
     */
    @Override
    public void query(String orderId, final Contract.QueryCallback callback) {
        TwHttpUtils.getInstance()
                .postV2()
                .url("https://sdkapi.gamehost.example/v2022/order/get_order_state")
                .setEncrypt(true)
                .addParams("order_id",orderId)
                .build()
                .execute(new BaseCallback<QueryOrderResultBean>(QueryOrderResultBean.class) {
                    @Override
                    public void onError(int errorCode, String errorMessage, String url, String params) {
                        callback.onDataNotAvailable(errorCode,errorMessage);

                    }

                    @Override
                    public void onNext(QueryOrderResultBean response) {
                        if(response.getErrorCode() == 0) {
                            callback.onResultLoaded(response);
                        }else{
                            callback.onDataNotAvailable(response.getErrorCode(),response.getErrorMessage());
                        }

                    }
                });
    }

    /**
     * Sends the existing order's id with the chosen pay method as pay_type, along with the full
     * role and product details, the voucher code and the isHb flag as text. Like loadOrder it
     * sends userId as both openid and user_id. No try/catch wraps the build here, so an exception,
     * such as one from a null payParams, goes to the caller.
     */
    @Override
    public void requestWapPayment(final String userId, String userName, String method, TWPayParams payParams, final Contract.GetPayCallBack callBack) {
        TwHttpUtils.getInstance()
                .postV2()
                .url("https://sdkapi.gamehost.example/v2022/pay/update_channel")
                .setEncrypt(true)
                .addParams("openid", userId)
                .addParams("user_id", userId)
                .addParams("user_name", userName)
                .addParams("order_id", payParams.getOrderID())
                .addParams("pay_type", method)
                .addParams("server_id", payParams.getServerId())
                .addParams("server_name", payParams.getServerName())
                .addParams("role_id", payParams.getRoleId())
                .addParams("role_name", payParams.getRoleName())
                .addParams("money", payParams.getPrice() + "")
                .addParams("pay_gold", payParams.getCoinNum() + "")
                .addParams("product_id", payParams.getProductId())
                .addParams("product_name", payParams.getProductName())
                .addParams("product_desc", payParams.getProductDesc())
                .addParams("ext", payParams.getExtension())
                .addParams("code", payParams.getVoucherCode())
                .addParams("is_hb", payParams.isHb() + "")
                .build()
                .execute(new BaseCallback<RechargeWebJavaBean>(RechargeWebJavaBean.class) {
                    @Override
                    public void onError(int errorCode, String errorMessage, String url, String params) {
                        callBack.onDataNotAvailable(errorCode,errorMessage);
                    }

                    @Override
                    public void onNext(RechargeWebJavaBean response) {
                        // A zero code hands the RechargeWebJavaBean to onPayInfoResult; other
                        // codes become onDataNotAvailable with the server's code and message.
                        if(response.getErrorCode() == 0) {
                            callBack.onPayInfoResult(response);
                        }else{
                            callBack.onDataNotAvailable(response.getErrorCode(),response.getErrorMessage());
                        }

                    }
                });
    }
}
