/*
 * Builds encrypted POST requests through TwHttpUtils for creating orders and reading the pay
 * switch, and turns each reply into a Contract callback. Each request's BaseCallback sorts
 * outcomes: transport failures arrive in onError, and a parsed reply is judged by its error code,
 * where 0 means success. The two order methods send the same field list and map outcomes the same
 * way, differing only in endpoint and in where openid comes from.
 */
package com.eltator.gamesdk.data.source.order;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.GetOrderResult;
import com.eltator.gamesdk.net.model.SwitchPlatformBean;
import com.eltator.gamesdk.utils.LogUtil;

public final class OrderService implements OrderDataSource {

    public OrderService() {
    }

    @Override
    public void loadOrder(String userId, String userName, TWPayParams payParams, final Contract.LoadOrderCallback callback) {
        try {
            // Sends userId as both openid and user_id. Price and coin count become text by
            // appending an empty string, so their exact format follows Java's string conversion of
            // whatever type the getters return.
            TwHttpUtils.getInstance().postV2()
                    .url("https://sdkapi.gamehost.example/v2022/pay/create")
                    .setEncrypt(true)
                    .addParams("openid", userId)
                    .addParams("user_id", userId)
                    .addParams("user_name", userName)
                    .addParams("server_id", payParams.getServerId())
                    .addParams("server_name", payParams.getServerName())
                    .addParams("role_id", payParams.getRoleId())
                    .addParams("role_name", payParams.getRoleName())
                    .addParams("money", payParams.getPrice() + "")
                    .addParams("pay_gold", payParams.getCoinNum() + "")
                    .addParams("product_id", payParams.getProductId())
                    .addParams("product_name", payParams.getProductName())
                    .addParams("product_desc", payParams.getProductDesc())
                    .addParams("cp_order_id", payParams.getOrderID())
                    .addParams("ext", payParams.getExtension())
                    .build()
                    .execute(new BaseCallback<GetOrderResult>(GetOrderResult.class) {
                        // Request-level failure: the code and message from the HTTP layer are
                        // passed on, while url and params are dropped.
                        @Override
                        public void onError(int errorCode, String errorMessage, String url, String params) {
                            callback.onDataNotAvailable(errorCode,errorMessage);
                        }

                        @Override
                        public void onNext(GetOrderResult resultBean) {
                            // A reply with error code 0 is a created order; any other code passes
                            // the whole result to onGetOrderFailData, so the caller can read the
                            // server's code and message from it rather than the bare pair
                            // onDataNotAvailable gets.
                            if(resultBean.getErrorCode() == 0) {
                                callback.onGetOrderSuccess(resultBean);
                            }else{
                                callback.onGetOrderFailData(resultBean);
                            }
                        }
                    });
        } catch (Exception e) {
            // Anything thrown while reading payParams or building and sending the request, such as
            // from a null payParams, is only logged; the callback then never fires, so a caller
            // waiting on it gets no answer.
            LogUtil.e("getOrder::" + e.getMessage());
        }
    }

    /**
     * Same fields and outcome mapping as loadOrder, but posted to the channel order endpoint, and
     * openid carries the separate openId instead of repeating userId.
     */
    @Override
    public void loadOrderByChannel(String userId, String userName, String openId, TWPayParams payParams, final Contract.LoadOrderCallback callback) {
        try {
            TwHttpUtils.getInstance().postV2()
                    .url("https://sdkapi.gamehost.example/v2022/ly/sy_make_order")
                    .setEncrypt(true)
                    .addParams("user_id", userId)
                    .addParams("user_name", userName)
                    .addParams("openid", openId)
                    .addParams("server_id", payParams.getServerId())
                    .addParams("server_name", payParams.getServerName())
                    .addParams("role_id", payParams.getRoleId())
                    .addParams("role_name", payParams.getRoleName())
                    .addParams("money", payParams.getPrice() + "")
                    .addParams("pay_gold", payParams.getCoinNum() + "")
                    .addParams("product_id", payParams.getProductId())
                    .addParams("product_name", payParams.getProductName())
                    .addParams("product_desc", payParams.getProductDesc())
                    .addParams("cp_order_id", payParams.getOrderID())
                    .addParams("ext", payParams.getExtension())
                    .build()
                    .execute(new BaseCallback<GetOrderResult>(GetOrderResult.class) {
                        @Override
                        public void onError(int errorCode, String errorMessage, String url, String params) {
                            callback.onDataNotAvailable(errorCode,errorMessage);
                        }

                        @Override
                        public void onNext(GetOrderResult resultBean) {
                            // Same split as loadOrder: code 0 goes to onGetOrderSuccess, other
                            // codes to onGetOrderFailData with the whole result.
                            if(resultBean.getErrorCode() == 0) {
                                callback.onGetOrderSuccess(resultBean);
                            }else{
                                callback.onGetOrderFailData(resultBean);
                            }
                        }
                    });
        } catch (Exception e) {
            // As in loadOrder, a failure here is logged under the same getOrder prefix and never
            // reaches the callback.
            LogUtil.e("getOrder::" + e.getMessage());
        }
    }

    /**
     * Reads the pay switch, sending channelId as channel_id and userId as site_id. A non-zero error
     * code goes to onDataNotAvailable with the server's code and message, unlike the order calls.
     * There is no try/catch, so an exception while building the request reaches the caller.
     */
    @Override
    public void loadPaySwitch(String channelId, String userId, String userName, Contract.LoadPaySwitchCallback callback) {
        TwHttpUtils.getInstance().postV2()
                .url("https://sdkapi.gamehost.example/v2022/ly/pay_switch")
                .setEncrypt(true)
                .addParams("channel_id", channelId)
                .addParams("site_id", userId)
                .addParams("user_name", userName)
                .build()
                .execute(new BaseCallback<SwitchPlatformBean>(SwitchPlatformBean.class) {
                    @Override
                    public void onError(int errorCode, String errorMessage, String url, String params) {
                        callback.onDataNotAvailable(errorCode,errorMessage);

                    }

                    @Override
                    public void onNext(SwitchPlatformBean response) {
                        if(response.getErrorCode() == 0) {
                            callback.onPaySwitch(response);
                        }else{
                            callback.onDataNotAvailable(response.getErrorCode(),response.getErrorMessage());
                        }
                    }
                });
    }
}
