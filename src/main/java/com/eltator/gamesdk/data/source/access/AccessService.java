/*
 * Implements each account operation as one form POST. request or sessionRequest builds it with the
 * do value, the operation adds its fields, and a send helper runs it and routes the parsed
 * BaseDataV2 answer. The two-way send is the base path. The three-way send splits answers on error
 * code 0, common maps that split onto OnCommonCallback, and login also counts LOGIN_NEEDS_VERIFY
 * as success. sessionRequest reads TwBaseInfo.gSessionObj at call time, so those requests carry
 * whatever session is current then.
 */
package com.eltator.gamesdk.data.source.access;

import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.TwHttpRequestBuilder;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.AccountFilterBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.model.RegisterBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The account requests, sent to the do-API (postBASE_URL, form field do) and answered in the
 * v2022 form (error_code, error_message, sessionid, data). Requests that act on the logged-in
 * account send its session as phpsessid and its name as uname. Every result comes back only
 * through the callback; a request that cannot be built is logged and answers nothing.
 */
public class AccessService implements AccessDataSource {

    /** A login answered with this code must be verified first; its data carries the dialog. */
    public static final int LOGIN_NEEDS_VERIFY = 30050020;

    /**
     * Builds the base request with do set to doValue; each operation adds its own fields after
     * this.
     */
    private static TwHttpRequestBuilder request(String doValue) {
        return TwHttpUtils.getInstance().postBASE_URL().addDo(doValue);
    }

    /** The same request carrying the logged-in session. */
    private static TwHttpRequestBuilder sessionRequest(String doValue) {
        // A missing session object, id or name becomes an empty string, so phpsessid and uname are
        // always present in the form.
        String session = TwBaseInfo.gSessionObj == null ? null : TwBaseInfo.gSessionObj.getSessionid();
        String uname = TwBaseInfo.gSessionObj == null ? null : TwBaseInfo.gSessionObj.getUname();
        return request(doValue)
                .addParams("phpsessid", session == null ? "" : session)
                .addParams("uname", uname == null ? "" : uname);
    }

    /**
     * These small functional interfaces let callback method references, such as
     * callback::onDataNotAvailable, be passed straight into send.
     */
    private interface Success<T> {
        void onSuccess(T data);
    }

    private interface Failure {
        void onDataNotAvailable(int code, String message);
    }

    private interface Answer<T> {
        void onAnswer(T data);
    }

    /**
     * Receives all four values that BaseCallback.onError gives. The three-way send narrows them to
     * code and error text, while login passes all four on to onLoginFail.
     */
    private interface TransportFailure {
        void onFailure(int code, String error, String url, String params);
    }

    /** The one send path: the parsed answer to answer, a transport or parse failure to failure. */
    private static <T extends BaseDataV2> void send(String doValue, TwHttpRequestBuilder builder, Class<T> type,
                                                    final Answer<T> answer, final TransportFailure failure) {
        try {
            builder.build().execute(new BaseCallback<T>(type) {
                @Override
                public void onNext(T data) {
                    answer.onAnswer(data);
                }

                @Override
                public void onError(int code, String error, String url, String params) {
                    failure.onFailure(code, error, url, params);
                }
            });
        } catch (Exception e) {
            // Only the message is logged, prefixed by the do value and two colons, for example
            // fastreg:: followed by the text.
            LogUtil.e(doValue + "::" + e.getMessage());
        }
    }

    /**
     * An answer with error code 0 goes to success, any other to refusal (every answer to success
     * where refusal is null); failures go to failure.
     */
    private static <T extends BaseDataV2> void send(String doValue, TwHttpRequestBuilder builder, Class<T> type,
                                                    final Success<T> success, final Failure refusal, final Failure failure) {
        send(doValue, builder, type, data -> {
            // Example: an answer with code 0 goes to success. One with a non-zero code and a
            // message goes to refusal with both. When refusal is null, as loadDeviceAccount and
            // filterAccountList pass, even a non-zero code reaches success and the callee must
            // read it.
            if (refusal == null || data.getErrorCode() == 0) {
                success.onSuccess(data);
            } else {
                refusal.onDataNotAvailable(data.getErrorCode(), data.getErrorMessage());
            }
        }, (code, error, url, params) -> failure.onDataNotAvailable(code, error));
    }

    private static void common(String doValue, TwHttpRequestBuilder builder, Contract.OnCommonCallback callback) {
        // One onDataNotAvailable serves both refusal and failure, so the caller cannot tell a
        // server refusal from a network error.
        send(doValue, builder, BaseDataV2.class, callback::onRequestSuccess, callback::onDataNotAvailable, callback::onDataNotAvailable);
    }

    private static void login(final String doValue, TwHttpRequestBuilder builder, final Contract.LoginCallback callback) {
        send(doValue, builder, LoginInfoBean.class, bean -> {
            // Both 0 and LOGIN_NEEDS_VERIFY go to onLoginSuccess, so that method must check the
            // error code to tell a finished login from one that needs the verify dialog.
            if (bean.getErrorCode() == 0 || bean.getErrorCode() == LOGIN_NEEDS_VERIFY) {
                callback.onLoginSuccess(bean);
            } else {
                // A refusal reports the base URL and do=<value> as its url and params, giving it
                // the same shape as a transport failure passed to onLoginFail.
                callback.onLoginFail(bean.getErrorCode(), bean.getErrorMessage(), BaseService.BASE_URL, "do=" + doValue);
            }
        }, callback::onLoginFail);
    }

    @Override
    public void loadDeviceAccount(Contract.GetDeviceAccountCallback callback) {
        // Because no refusal handler is passed, every parsed answer reaches onDeviceAccountLoaded,
        // whatever its error code.
        send("device_accounts", request("device_accounts"), AccountFilterBean.class,
                callback::onDeviceAccountLoaded, null, callback::onDataNotAvailable);
    }

    /** A free account name and a password (the quick-register request, do=fastreg). */
    @Override
    public void loadRandomAccount(Contract.GetAccessCallback callback) {
        // The app id is read from TwBaseInfo.gAppId when the request is built. A non-zero code and
        // a transport failure both end in onDataNotAvailable.
        send("fastreg", request("fastreg")
                        .addParams("appid", TwBaseInfo.gAppId)
                        .addParams("adid", "")
                        .addParams("server_id", "1")
                        .addParams("reg_type", "1"), FastRegisterBean.class,
                callback::onAccessLoaded, callback::onDataNotAvailable, callback::onDataNotAvailable);
    }

    @Override
    public void loginByAccount(String account, String password, Contract.LoginCallback callback) {
        login("login", request("login").addParams("uname", account).addParams("pwd", password), callback);
    }

    @Override
    public void loginChannelConfirm(String account, String openId, String token, final Contract.OnLoginConfirmCallback callback) {
        // Routed through login and confirm, so an answer with LOGIN_NEEDS_VERIFY also reaches
        // onConfirmSuccess.
        login("login_channel_confirm", request("login_channel_confirm")
                .addParams("uname", account).addParams("openid", openId).addParams("token", token), confirm(callback));
    }

    @Override
    public void register(String account, String password, Contract.RegisterCallback callback) {
        // A non-zero code goes to onRegisterFail and a transport failure to onDataNotAvailable, so
        // the two can be told apart.
        send("reg", request("reg")
                        .addParams("uname", account)
                        .addParams("pwd", password)
                        .addParams("cplaceid", "")
                        .addParams("adid", "")
                        .addParams("server_id", "1")
                        .addParams("reg_type", "1"), RegisterBean.class,
                callback::onRegisterSuccess, callback::onRegisterFail, callback::onDataNotAvailable);
    }

    /** The logged-in account's data again, for the session given (or the current one). */
    @Override
    public void loadLoginInfoData(String account, Contract.LoginCallback callback) {
        // Carries the current session and uname; a non-null account is sent as token on top of
        // them.
        TwHttpRequestBuilder builder = sessionRequest("login_info");
        if (account != null) {
            builder.addParams("token", account);
        }
        login("login_info", builder, callback);
    }

    @Override
    public void loginByPhone(String phone, String code, Contract.LoginCallback callback) {
        login("phone_login", request("phone_login").addParams("phone", phone).addParams("code", code), callback);
    }

    @Override
    public void weChatLogin(String openId, String userId, Contract.LoginCallback callback) {
        login("wechat_login", request("wechat_login").addParams("openid", openId).addParams("user_id", userId), callback);
    }

    /** The account login with extra proof (phone_code and sessionid, or last_id_card). */
    @Override
    public void loginByAccount(String account, String password, HashMap<String, String> params, Contract.LoginCallback callback) {
        TwHttpRequestBuilder builder = request("login").addParams("uname", account).addParams("pwd", password);
        // A null map sends the plain login, the same as the three-argument overload; otherwise
        // every entry becomes a form field after uname and pwd.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addParams(entry.getKey(), entry.getValue());
            }
        }
        login("login", builder, callback);
    }

    @Override
    public void loginByOnceLogin(String token, String opToken, String operator, Contract.LoginCallback callback) {
        login("once_login", request("once_login").addParams("token", token).addParams("op_token", opToken).addParams("operator", operator), callback);
    }

    @Override
    public void loginConfirm(String openId, String sign, Contract.OnLoginConfirmCallback callback) {
        login("login_confirm", request("login_confirm").addParams("openid", openId).addParams("sign", sign), confirm(callback));
    }

    /** A confirmation: every login failure (refusal or transport) goes to onDataNotAvailable. */
    private static Contract.LoginCallback confirm(final Contract.OnLoginConfirmCallback callback) {
        // Adapts a confirm callback to LoginCallback so login()'s routing is reused. Success,
        // including LOGIN_NEEDS_VERIFY, goes to onConfirmSuccess, and url and params are dropped
        // on failure.
        return new Contract.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoBean bean) {
                callback.onConfirmSuccess(bean);
            }

            @Override
            public void onLoginFail(int code, String msg, String url, String params) {
                callback.onDataNotAvailable(code, msg);
            }
        };
    }

    /** accounts: the JSON array [{"uname":..,"pwd":""},..] of the saved accounts. */
    @Override
    public void filterAccountList(String accounts, Contract.OnAccountFilterCallback callback) {
        // No refusal handler is passed, so every answer goes to onFilterSuccess and the caller
        // must read its error code.
        send("account_filter", request("account_filter").addParams("accounts", accounts), AccountFilterBean.class,
                callback::onFilterSuccess, null, callback::onDataNotAvailable);
    }

    @Override
    public void resetVerifyCode(String phone, String code, Contract.OnCommonCallback callback) {
        common("getpwd_mobile_check", request("getpwd_mobile_check").addParams("phone", phone).addParams("code", code), callback);
    }

    /** sessionId: the reset session (or code) of the verify step. */
    @Override
    public void resetPassword(String sessionId, String password, Contract.OnCommonCallback callback) {
        // The reset session travels in the phpsessid field here, in place of the logged-in session
        // that sessionRequest would add.
        common("getpwd_mobile_reset", request("getpwd_mobile_reset").addParams("phpsessid", sessionId).addParams("newpwd", password), callback);
    }

    /** phone: the phone (or account) the reset code goes to. */
    @Override
    public void resetSendCode(String phone, Contract.OnCommonCallback callback) {
        common("getpwd_mobile_code", request("getpwd_mobile_code").addParams("phone", phone), callback);
    }

    @Override
    public void loginErrorSendVerifyCode(String account, Contract.OnCommonCallback callback) {
        common("login_verify_code", request("login_verify_code").addParams("uname", account), callback);
    }

    @Override
    public void accountUpgrade(String source, String sourcePwd, String target, String targetPwd, Contract.OnCommonCallback callback) {
        // Sends the logged-in session together with both accounts' names and passwords; the source
        // and target values are passed through as given.
        common("accountUp", sessionRequest("accountUp").addParams("source", source).addParams("source_pwd", sourcePwd)
                .addParams("target", target).addParams("target_pwd", targetPwd), callback);
    }

    @Override
    public void bindPhone(String phone, String code, Contract.OnBindPhoneCallback callback) {
        // A non-zero code reaches onDataNotAvailable just as a network failure does; only code 0
        // reaches onBindPhoneSuccess.
        send("bind_phone", sessionRequest("bind_phone").addParams("phone", phone).addParams("code", code), BaseDataV2.class,
                callback::onBindPhoneSuccess, callback::onDataNotAvailable, callback::onDataNotAvailable);
    }

    @Override
    public void deleteAccount(String openId, String verifyCodeOrOld, String password, String sign, Contract.OnCommonCallback callback) {
        // sign is sent in the realname field, and the code or old password in the code field.
        common("delete_account", sessionRequest("delete_account").addParams("openid", openId).addParams("code", verifyCodeOrOld)
                .addParams("pwd", password).addParams("realname", sign), callback);
    }

    @Override
    public void deleteAccount(String openId, String sign, Contract.OnCommonCallback callback) {
        // The same delete_account request without the code and pwd fields.
        common("delete_account", sessionRequest("delete_account").addParams("openid", openId).addParams("realname", sign), callback);
    }

    @Override
    public void modifyPassword(String old, String password, String code, Contract.OnCommonCallback callback) {
        // old is sent as pwd and the new password as newpwd, together with the code and the
        // current session.
        common("password", sessionRequest("password").addParams("pwd", old).addParams("newpwd", password).addParams("code", code), callback);
    }

    @Override
    public void checkAccountHasPhone(String account, Contract.OnCheckAccountHasPhone callback) {
        // Sent without a session, so it can run before login.
        send("check_account_phone", request("check_account_phone").addParams("uname", account), CheckAccountHasPhoneBean.class,
                callback::onCheckResult, callback::onDataNotAvailable, callback::onDataNotAvailable);
    }

    @Override
    public void accountFcm(String realName, String idCard, Contract.OnFcmCallback callback) {
        // The real name and ID number go out as truename and idcard on the current session; only
        // code 0 reaches onFcmSuccess.
        send("account_fcm", sessionRequest("account_fcm").addParams("truename", realName).addParams("idcard", idCard), BaseDataV2.class,
                callback::onFcmSuccess, callback::onDataNotAvailable, callback::onDataNotAvailable);
    }

    /** Ends the session on the server (do=unlogin). */
    @Override
    public void sdkLogout(String account, Contract.OnCommonCallback callback) {
        // The request carries the current session. A non-null account is added as uname after the
        // uname that sessionRequest already put in the form.
        TwHttpRequestBuilder builder = sessionRequest("unlogin");
        if (account != null) {
            builder.addParams("uname", account);
        }
        common("unlogin", builder, callback);
    }
}
