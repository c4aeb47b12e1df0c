/*
 * Connects the payment dialog to PaymentRepository for the wap payment request and the order
 * query. Each request turns on the dialog's loading indicator and calls the repository with an
 * anonymous callback. When the reply comes, the callback turns the indicator off and passes the
 * outcome to the dialog. Every callback checks isActive first, so a reply that arrives after the
 * dialog is gone or destroyed is dropped.
 */
package com.eltator.gamesdk.internal.com.proguard;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.payment.Contract;
import com.eltator.gamesdk.data.source.payment.PaymentRepository;
import com.eltator.gamesdk.proguard.PayDialogFragment;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;

/**
 * 支付的MVP 模式
 *
 */
public class PayPresenter extends AbsViewModel<PayDialogFragment> {

    public PayPresenter(PayDialogFragment context) {
        super(context);
    }

    @Override
    protected boolean isActive() {
        // A cleared reference and a destroyed dialog both count as inactive.
        return view.get() != null && !view.get().isDestroyed();
    }

    public void requestWapPay(String payType, String cpOrderId, String path, TWPayParams params) {
        // The indicator is turned on before the request, and both callback branches turn it off
        // again, but only while the dialog is still active.
        view.get().setLoadingIndicator(true);
        PaymentRepository.provide().requestWapPayment(payType, cpOrderId, path, params, new Contract.GetPayCallBack() {
            @Override
            public void onDataNotAvailable(int errorCode, String msg) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().onWapPayFailed(errorCode, msg);
                }
            }

            @Override
            public void onPayInfoResult(RechargeWebJavaBean entity) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().onWapPayInfo(path, entity);
                }
            }
        });
    }

    /**
     * 查询订单支付结果
     *
     * @param showLoading:是否显示loading对话框
     */
    public void queryPayResult(final String tradeNo, final boolean showLoading) {
        // With false the indicator is set off here and left alone in the callbacks.
        view.get().setLoadingIndicator(showLoading);

        PaymentRepository.provide().query(tradeNo, new Contract.QueryCallback() {
            @Override
            public void onDataNotAvailable(int errorCode, String msg) {
                if (isActive()) {
                    if (showLoading) {
                        view.get().setLoadingIndicator(false);
                    }
                    // Each failure carries the tradeNo back to the dialog.
                    view.get().onQueryFailed(errorCode, msg, tradeNo);
                }
            }

            @Override
            public void onResultLoaded(QueryOrderResultBean result) {
                if (isActive()) {
                    if (showLoading) {
                        view.get().setLoadingIndicator(false);
                    }
                    // A reply counts as paid only when its data is present and reports success;
                    // anything else is passed on as a failure with code -1 and the message 尚未支付,
                    // under the same tradeNo.
                    if (result.getData() != null && result.getData().isSuccess()) {
                        view.get().onQuerySuccess(result);
                    } else {
                        view.get().onQueryFailed(-1, "尚未支付", tradeNo);
                    }
                }
            }
        });
    }
}
