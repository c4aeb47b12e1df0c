/*
 * Turns a raw HTTP answer into a typed result. onSucceed closes the loading dialog, parses the
 * body with JsonUtils into mClass and routes it by result code. onFailure closes the dialog and
 * routes the fault. All errors pass through deliverError, which here only calls onError and which
 * CallBackAdapter widens to pass on the URL and parameters.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.base.dialog.TwLoadingDialog;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.utils.JsonUtils;

/**
 * Callback of the do-API (postBASE_URL / postDATAS_URL): parses the answer into the given
 * BaseData class; code 0 goes to onNext, any other code to onError(code, msg), as do transport
 * faults (HTTP status, 0/301/303) and answers that cannot be parsed (-306).
 * Closes the builder's progress dialog first.
 */
public abstract class Callback<T extends BaseData> extends CommomCallBack {
    /**
     * The class the body is parsed into, the BaseData subclass T.
     */
    protected final Class<T> mClass;

    public Callback(Class<T> clazz) {
        mClass = clazz;
    }

    protected abstract void onNext(T data);

    protected abstract void onError(int code, String msg);

    /**
     * Package-private, so only classes in this package can change how errors are delivered.
     */
    void deliverError(int code, String msg, String url, String params) {
        onError(code, msg);
    }

    @Override
    public void onSucceed(String result, String url, TwHttpRequest request) {
        TwLoadingDialog.cancelDialogForLoading();
        T t = null;
        try {
            t = JsonUtils.fromJson(result, mClass);
        } catch (Exception e) {
            // A parse exception is only printed; t stays null and becomes error -306 below.
            e.printStackTrace();
        }
        if (t == null) {
            deliverError(-306, "数据解析失败, url = " + url, url, request.mParameters);
        } else if (t.getResultCode() == 0) {
            onNext(t);
        } else {
            deliverError(t.getResultCode(), t.getMsg(), url, request.mParameters);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        TwLoadingDialog.cancelDialogForLoading();
        // A transport fault has no parsed answer, so url and params go out empty.
        deliverError(code, msg, "", "");
    }
}
