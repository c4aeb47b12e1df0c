package com.eltator.gamesdk.data.source.access;

import java.util.HashMap;

/**
 * The account requests: login in its forms, register, saved-account filter, password reset,
 * phone binding, upgrade, deletion, real name and logout.
 */
public interface AccessDataSource {
    void loadDeviceAccount(Contract.GetDeviceAccountCallback callback);

    void loadRandomAccount(Contract.GetAccessCallback callback);

    void loginByAccount(String account, String password, Contract.LoginCallback callback);

    void loginChannelConfirm(String account, String openId, String token, Contract.OnLoginConfirmCallback callback);

    void register(String account, String password, Contract.RegisterCallback callback);

    void loadLoginInfoData(String account, Contract.LoginCallback callback);

    void loginByPhone(String phone, String code, Contract.LoginCallback callback);

    void weChatLogin(String openId, String userId, Contract.LoginCallback callback);

    void loginByAccount(String userId, String token, HashMap<String, String> params, Contract.LoginCallback callback);

    void loginByOnceLogin(String openId, String token, String sign, Contract.LoginCallback callback);

    void loginConfirm(String openId, String sign, Contract.OnLoginConfirmCallback callback);

    void filterAccountList(String phones, Contract.OnAccountFilterCallback callback);

    void resetVerifyCode(String openId, String code, Contract.OnCommonCallback callback);

    void resetPassword(String openId, String password, Contract.OnCommonCallback callback);

    void resetSendCode(String sign, Contract.OnCommonCallback callback);

    void loginErrorSendVerifyCode(String openId, Contract.OnCommonCallback callback);

    void accountUpgrade(String source, String sourcePwd, String target, String targetPwd, Contract.OnCommonCallback callback);

    void bingPhone(String openId, String phone, Contract.OnBindPhoneCallback callback);

    void deleteAccount(String openId, String verifyCodeOrOld, String password, String sign, Contract.OnCommonCallback callback);

    void deleteAccount(String openId, String sign, Contract.OnCommonCallback callback);

    void modifyPassword(String old, String password, String sign, Contract.OnCommonCallback callback);

    void checkAccountHasPhone(String openId, Contract.OnCheckAccountHasPhone callback);

    void accountFcm(String openId, String token, Contract.OnFcmCallback callback);

    void sdkLogout(String openId, Contract.OnCommonCallback callback);
}
