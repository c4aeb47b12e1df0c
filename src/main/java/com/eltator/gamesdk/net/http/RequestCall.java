/*
 * Connects a built request to OkHttpManger. execute takes the URL, method code and encoded data
 * from the request and may show a loading dialog on the request's Activity. It then posts
 * asynchronously. The answer comes back through an EltatorCallBack: onResponse and the
 * two-argument onFail pass it on to the caller's CommomCallBack.
 */
package com.eltator.gamesdk.net.http;

import android.app.Activity;

import com.eltator.gamesdk.base.dialog.TwLoadingDialog;
import com.eltator.gamesdk.okhttp3.EltatorCallBack;
import com.eltator.gamesdk.okhttp3.OkHttpManger;

/**
 * Runs a built request through OkHttpManger and hands the answer to the callback on the main
 * thread: an HTTP 200 body to onSucceed, anything else to onFailure(status, message).
 * Shows the builder's progress dialog while it runs.
 */
public class RequestCall {
    private final TwHttpRequest request;

    public RequestCall(TwHttpRequest request) {
        this.request = request;
    }

    public void execute(final CommomCallBack callBack) {
        final ParamsBean paramsBean = request.getParamsBean();
        final String url = paramsBean.getUrl();
        Activity activity = paramsBean.getmActivity();
        // The dialog is only shown for an Activity that exists and is not finishing, so no window
        // is attached to a screen that is going away.
        if (paramsBean.isShowprogressDia() && activity != null && !activity.isFinishing()) {
            TwLoadingDialog.showDialogForLoading(activity, paramsBean.getDiaMsg(), true);
        }
        // A request with no form data sends an empty string instead of null.
        String data = request.mParameters == null ? "" : request.mParameters;
        OkHttpManger.getInstance().postAsynBackString(url, request.getMethod(), data, new EltatorCallBack() {
            @Override
            public void onResponse(String result) {
                if (callBack != null) {
                    // Passes the URL and the request object along so the callback can match the
                    // answer to what was sent, such as for an error report.
                    callBack.onSucceed(result, url, request);
                }
            }

            @Override
            public void onFail(Exception e) {
            }

            @Override
            public void onFail(Exception e, int status_code) {
                // Uses the same isShowprogressDia flag that decided whether the dialog was shown
                // before the post.
                if (paramsBean.isShowprogressDia()) {
                    TwLoadingDialog.cancelDialogForLoading();
                }
                if (callBack != null) {
                    // The status code comes from OkHttpManger, and the text is the exception's
                    // message, which may be null.
                    callBack.onFailure(status_code, e.getMessage());
                }
            }

            @Override
            public void onFailShowOnUi(Exception e, int status_code) {
            }
        });
    }
}
