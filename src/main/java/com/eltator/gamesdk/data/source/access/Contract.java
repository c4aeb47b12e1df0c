/*
 * Callback interfaces for the account requests: each pairs a method that receives the parsed
 * response bean with failure methods that take a code and a message. A request takes one of these
 * from its caller and reports its outcome through it instead of returning a value.
 */
package com.eltator.gamesdk.data.source.access;

import com.eltator.gamesdk.net.model.AccountFilterBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.model.RegisterBean;

/**
 * Callbacks of the account requests (AccessRepository / AccessService). onDataNotAvailable gets
 * transport and parse failures and, where the callback has no failure of its own, non-zero codes.
 */
public class Contract {

    /**
     * onLoginSuccess gets error code 0, and 30050020 (the account must be verified first, data
     * carries the dialog); onLoginFail every other code and failures, with the request's url and
     * params for the error report.
     */
    public interface LoginCallback {
        void onLoginSuccess(LoginInfoBean bean);

        void onLoginFail(int code, String msg, String url, String params);
    }

    public interface OnAccountFilterCallback {
        void onFilterSuccess(AccountFilterBean bean);

        void onDataNotAvailable(int code, String msg);
    }

    /**
     * Like OnBindPhoneCallback and OnFcmCallback, it receives only the BaseDataV2 envelope, so a
     * success hands over no bean of a more specific type.
     */
    public interface OnCommonCallback {
        void onRequestSuccess(BaseDataV2 data);

        void onDataNotAvailable(int code, String msg);
    }

    public interface OnCheckAccountHasPhone {
        void onCheckResult(CheckAccountHasPhoneBean bean);

        void onDataNotAvailable(int code, String msg);
    }

    public interface OnBindPhoneCallback {
        void onBindPhoneSuccess(BaseDataV2 data);

        void onDataNotAvailable(int code, String msg);
    }

    /** A suggested account (name and password) to register with. */
    public interface GetAccessCallback {
        void onAccessLoaded(FastRegisterBean bean);

        void onDataNotAvailable(int code, String msg);
    }

    /** The accounts logged in on this device. */
    public interface GetDeviceAccountCallback {
        /**
         * Delivers the same AccountFilterBean type as OnAccountFilterCallback.onFilterSuccess, so
         * one bean-handling routine can serve both.
         */
        void onDeviceAccountLoaded(AccountFilterBean bean);

        void onDataNotAvailable(int code, String msg);
    }

    /** onRegisterFail gets the server's refusal (non-zero code), onDataNotAvailable failures. */
    public interface RegisterCallback {
        void onRegisterSuccess(RegisterBean bean);

        void onRegisterFail(int code, String msg);

        void onDataNotAvailable(int code, String msg);
    }

    public interface OnLoginConfirmCallback {
        /**
         * Receives the same LoginInfoBean as LoginCallback.onLoginSuccess, but its failures come
         * through onDataNotAvailable without the url and params that onLoginFail carries.
         */
        void onConfirmSuccess(LoginInfoBean bean);

        void onDataNotAvailable(int code, String msg);
    }

    public interface OnFcmCallback {
        void onFcmSuccess(BaseDataV2 data);

        void onDataNotAvailable(int code, String msg);
    }
}
