// Stand-in for the Alipay wrapper com.eltator.alipay.TwMobileSecurePayer (an outside payment SDK that
// no registry serves). A plain billing stand-in: no Alipay app or account is behind it, so a payment
// is never made. pay() answers on the main thread with Alipay's codes: 4001 (fail) for empty order
// info, otherwise 6001 (the user cancelled). Only a test's own call to approveNextPayment() makes the
// next payment answer 9000 (paid).
package com.eltator.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eltator.alipay.callback.AlipayResultCallBack;

public class TwMobileSecurePayer {

    public static final int CODE_SUCCESS = 9000;
    public static final int CODE_CANCEL = 6001;
    public static final int CODE_DATA_ERROR = 4001;

    private static boolean sApproveNext;

    /** For tests only: the next pay() call answers paid (9000) instead of cancelled. */
    public static synchronized void approveNextPayment() {
        sApproveNext = true;
    }

    private static synchronized boolean takeApproval() {
        boolean approved = sApproveNext;
        sApproveNext = false;
        return approved;
    }

    public void pay(final String orderInfo, Activity activity, final AlipayResultCallBack callBack) {
        final boolean approved = !TextUtils.isEmpty(orderInfo) && takeApproval();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(orderInfo)) {
                    callBack.payFail(CODE_DATA_ERROR, orderInfo, "order info is empty");
                } else if (approved) {
                    callBack.paySuccess(CODE_SUCCESS, orderInfo, "paid");
                } else {
                    callBack.payCancel(CODE_CANCEL, orderInfo, "cancelled: no Alipay app on this host");
                }
            }
        });
    }
}
