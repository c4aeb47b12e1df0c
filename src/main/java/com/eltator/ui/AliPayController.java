/*
 * Starts a payment through TwMobileSecurePayer and passes its outcome on to the game. pay2 hands
 * the order string and the context to the payer under a lock shared by all instances, and the
 * context must be an Activity. The anonymous AlipayResultCallBack then posts a PayResultEvent on
 * the default EventBus. On success and cancel it also notifies the SDKPlugin result listener, on
 * fail and cancel it reports through LogReportUtils, and in every case it resets the "AliPayTag"
 * fast-click flag.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.Context;

import com.eltator.alipay.TwMobileSecurePayer;
import com.eltator.alipay.callback.AlipayResultCallBack;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.eventbus.event.PayResultEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.utils.IsFastClickUtils;
import de.greenrobot.event.EventBus;

public class AliPayController {
    public static final String TAG = "TwControlAllPay";
    /**
     * Static, so pay2 calls are serialized across every controller instance, not only within one.
     */
    public static final Object LOCK = new Object();
    public final Context context;

    public AliPayController(Context content) {
        this.context = content;
    }

    public String payInfo = null;

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public void pay2(String PayInfo2) {
        synchronized (LOCK) {
            try {
                TwMobileSecurePayer msp = new TwMobileSecurePayer();// 支付宝
                // The cast needs context to be an Activity; if it fails, msp.pay is never reached,
                // the exception is only printed, and no result reaches the game.
                msp.pay(PayInfo2, (Activity) context, new AlipayResultCallBack() {

                    @Override
                    public void payFail(int arg0, String arg1, String arg2) {
                        // The cashier asks the server about the order and tells the game.
                        EventBus.getDefault().post(new PayResultEvent(11, "pay fail"));
                        // The report text puts arg1 and arg2 on separate lines, e.g.
                        // "payInfo:A\npayMsg:B".
                        String logInfo = "payInfo:" + arg1 + "\n" + "payMsg:" + arg2;
                        LogReportUtils.getDefault().onLoginErrorReport(5, 0, logInfo, "", "");
                        // Every branch ends with this same call on "AliPayTag", so the flag ends
                        // up in the same state however the payment finishes.
                        IsFastClickUtils.setFastClickTrue("AliPayTag");
                    }

                    @Override
                    public void paySuccess(int arg0, String arg1, String arg2) {
                        // 支付成功
                        SDKPlugin.getInstance().getPluginResultListener().onResult(10, "pay success");
                        EventBus.getDefault().post(new PayResultEvent(10, "pay success"));
                        IsFastClickUtils.setFastClickTrue("AliPayTag");
                    }

                    @Override
                    public void payCancel(int arg0, String arg1, String arg2) {
                        // 支付取消
                        SDKPlugin.getInstance().getPluginResultListener().onResult(33, "pay cancel");
                        EventBus.getDefault().post(new PayResultEvent(33, "pay cancel"));
                        String logInfo = "payInfo:" + arg1 + "\n" + "payMsg:" + arg2;
                        // Cancel is reported with first argument 4 and failure with 5, so the two
                        // stay distinguishable in the reports.
                        LogReportUtils.getDefault().onLoginErrorReport(4, 0, logInfo, "", "");
                        IsFastClickUtils.setFastClickTrue("AliPayTag");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
