/*
 * Declares the account operations offered to the login screens. Every method returns void, so each
 * one starts a request and reports its result only through the Contract callback passed in. Logins
 * report through Contract.LoginCallback and the confirm steps through OnLoginConfirmCallback.
 * Plain account changes report through OnCommonCallback, while register, phone binding, real name
 * and the account checks have their own callback types.
 */
package com.eltator.gamesdk.data.source.access;

import java.util.HashMap;

/**
 * The account requests: login in its forms, register, saved-account filter, password reset,
 * phone binding, upgrade, deletion, real name and logout.
 */
public interface AccessDataSource {
    void loadDeviceAccount(Contract.GetDeviceAccountCallback callback);

    void loadRandomAccount(Contract.GetAccessCallback callback);

    /**
     * The plain account login; the overload taking a HashMap adds the caller's extra form fields
     * to the same request.
     */
    void loginByAccount(String account, String password, Contract.LoginCallback callback);

    /**
     * Confirms a channel login with the account, openId and token; success arrives as a confirm,
     * not as a login.
     */
    void loginChannelConfirm(String account, String openId, String token, Contract.OnLoginConfirmCallback callback);

    void register(String account, String password, Contract.RegisterCallback callback);

    /**
     * Reloads the logged-in account's info; account may be null.
     */
    void loadLoginInfoData(String account, Contract.LoginCallback callback);

    void loginByPhone(String phone, String code, Contract.LoginCallback callback);

    void weChatLogin(String openId, String userId, Contract.LoginCallback callback);

    void loginByAccount(String account, String password, HashMap<String, String> params, Contract.LoginCallback callback);

    void loginByOnceLogin(String token, String opToken, String operator, Contract.LoginCallback callback);

    void loginConfirm(String openId, String sign, Contract.OnLoginConfirmCallback callback);

    void filterAccountList(String accounts, Contract.OnAccountFilterCallback callback);

    /**
     * Password reset happens in three steps: resetSendCode sends a code, resetVerifyCode checks
     * it, and resetPassword sets the new password.
     */
    void resetVerifyCode(String phone, String code, Contract.OnCommonCallback callback);

    void resetPassword(String sessionId, String password, Contract.OnCommonCallback callback);

    void resetSendCode(String phone, Contract.OnCommonCallback callback);

    void loginErrorSendVerifyCode(String account, Contract.OnCommonCallback callback);

    void accountUpgrade(String source, String sourcePwd, String target, String targetPwd, Contract.OnCommonCallback callback);

    void bindPhone(String phone, String code, Contract.OnBindPhoneCallback callback);

    /**
     * Two forms of deletion: this one sends a code or the old password together with a password,
     * while the next sends only openId and sign.
     */
    void deleteAccount(String openId, String verifyCodeOrOld, String password, String sign, Contract.OnCommonCallback callback);

    void deleteAccount(String openId, String sign, Contract.OnCommonCallback callback);

    void modifyPassword(String old, String password, String code, Contract.OnCommonCallback callback);

    /**
     * Asks whether the named account has a phone bound, before a phone-based step is offered.
     */
    void checkAccountHasPhone(String account, Contract.OnCheckAccountHasPhone callback);

    void accountFcm(String realName, String idCard, Contract.OnFcmCallback callback);

    void sdkLogout(String account, Contract.OnCommonCallback callback);
}
