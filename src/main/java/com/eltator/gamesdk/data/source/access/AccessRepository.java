/*
 * Serves as one shared repository for account access. It forwards every AccessDataSource
 * operation, such as logins, registration, password reset, phone binding, account deletion and
 * logout, unchanged to an AccessService built in the constructor. Results never pass through this
 * class, because each call hands its callback straight to that service. Alongside this it keeps a
 * list of observers that notifyAccessObserver tells about account changes. None of the forwarding
 * methods call it, so code that changes account data must trigger it itself.
 */
package com.eltator.gamesdk.data.source.access;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.eltator.gamesdk.internal.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccessRepository implements AccessDataSource {

    /**
     * of() is the only place the private constructor is called; outside code reaches the instance
     * through provide() or singleton.create().
     */
    public static final Singleton<AccessRepository> singleton = new Singleton<AccessRepository>() {
        @Override
        public AccessRepository of() {
            return new AccessRepository();
        }
    };

    public static AccessRepository provide() {
        return singleton.create();
    }

    /**
     * Registered observers in registration order; addAccessObserver keeps each one at most once,
     * but the list is public and mutable, so editing it directly skips that duplicate check.
     */
    public final List<AccessRepositoryObserver> observers;
    /**
     * Every data-source call on this class goes here; the field is final, so the target is fixed
     * once the repository is constructed.
     */
    public final AccessDataSource remoteDataSource;

    private AccessRepository() {
        observers = new ArrayList<>();
        remoteDataSource = new AccessService();
    }

    /**
     * An observer already present, judged by equals, is ignored, so registering twice does not
     * cause double notifications.
     */
    public void addAccessObserver(AccessRepositoryObserver observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    /**
     * Removes the first equal entry; removing an observer that was never added does nothing.
     */
    public void removeAccessObserver(AccessRepositoryObserver observer) {
        observers.remove(observer);
    }

    /**
     * Calls observers on the caller's thread in registration order, so it must be called from the
     * main thread to meet onAccessChanged's requirement. An observer that adds or removes
     * observers inside its callback changes the ArrayList during iteration, which makes the
     * iterator throw ConcurrentModificationException.
     */
    public void notifyAccessObserver() {
        for (AccessRepositoryObserver observer : observers)
            observer.onAccessChanged();
    }

    /**
     * 该接口用于刷新AccessRepository观察者
     */
    public interface AccessRepositoryObserver {

        /**
         * 当账号仓库账号数据发生改变时
         * 该接口必须在主线程中执行
         */
        @MainThread
        void onAccessChanged();

    }

    /**
     * Pure delegation: the callback completes wherever the remote source invokes it, and no
     * observer is notified afterwards; the methods below follow the same pattern.
     */
    @Override
    public void loadDeviceAccount(@NonNull Contract.GetDeviceAccountCallback callback) {
        remoteDataSource.loadDeviceAccount(callback);
    }

    @Override
    public void loadRandomAccount(@NonNull Contract.GetAccessCallback callback) {
        remoteDataSource.loadRandomAccount(callback);
    }

    /**
     * Plain account login; the overload further down sends the same credentials plus a map of
     * extra parameters.
     */
    @Override
    public void loginByAccount(String account, String password, Contract.LoginCallback callback) {
        remoteDataSource.loginByAccount(account, password, callback);
    }

    @Override
    public void loginChannelConfirm(String account, String openId, String token, Contract.OnLoginConfirmCallback callback) {
        remoteDataSource.loginChannelConfirm(account, openId, token, callback);
    }

    @Override
    public void register(String account, String password, @NonNull Contract.RegisterCallback callback) {
        remoteDataSource.register(account, password, callback);
    }

    @Override
    public void loadLoginInfoData(String account, Contract.LoginCallback callback) {
        remoteDataSource.loadLoginInfoData(account, callback);
    }

    @Override
    public void loginByPhone(String phone, String code, @NonNull Contract.LoginCallback callback) {
        remoteDataSource.loginByPhone(phone, code, callback);
    }

    @Override
    public void weChatLogin(String openId, String userId, Contract.LoginCallback callback) {
        remoteDataSource.weChatLogin(openId, userId, callback);
    }

    /**
     * The parameter map is handed over as the same HashMap object, so later changes by the caller
     * can still be seen by the service.
     */
    @Override
    public void loginByAccount(String account, String password, HashMap<String, String> params,
                               Contract.LoginCallback callback) {
        remoteDataSource.loginByAccount(account, password, params, callback);
    }

    @Override
    public void loginByOnceLogin(String token, String opToken, String operator, Contract.LoginCallback callback) {
        remoteDataSource.loginByOnceLogin(token, opToken, operator, callback);
    }

    @Override
    public void loginConfirm(String openId, String sign, Contract.OnLoginConfirmCallback callback) {
        remoteDataSource.loginConfirm(openId, sign, callback);
    }

    @Override
    public void filterAccountList(String accounts, Contract.OnAccountFilterCallback callback) {
        remoteDataSource.filterAccountList(accounts, callback);
    }

    @Override
    public void resetVerifyCode(String phone, String code, Contract.OnCommonCallback callback) {
        remoteDataSource.resetVerifyCode(phone, code, callback);
    }

    @Override
    public void resetPassword(String sessionId, String password, Contract.OnCommonCallback callback) {
        remoteDataSource.resetPassword(sessionId, password, callback);
    }

    @Override
    public void resetSendCode(String phone, Contract.OnCommonCallback callback) {
        remoteDataSource.resetSendCode(phone, callback);
    }

    @Override
    public void loginErrorSendVerifyCode(String account, Contract.OnCommonCallback callback) {
        remoteDataSource.loginErrorSendVerifyCode(account, callback);
    }

    @Override
    public void accountUpgrade(String source, String sourcePwd, String target, String targetPwd, Contract.OnCommonCallback callback) {
        remoteDataSource.accountUpgrade(source, sourcePwd, target, targetPwd, callback);
    }

    @Override
    public void bindPhone(String phone, String code, Contract.OnBindPhoneCallback callback) {
        remoteDataSource.bindPhone(phone, code, callback);
    }

    /**
     * Deletion variant that carries a verification code or old value, a password and a sign; the
     * shorter overload below sends only openId and sign.
     */
    @Override
    public void deleteAccount(String openId, String verifyCodeOrOld, String password, String sign,
                              Contract.OnCommonCallback callback) {
        remoteDataSource.deleteAccount(openId, verifyCodeOrOld, password, sign, callback);
    }

    @Override
    public void deleteAccount(String openId, String sign, Contract.OnCommonCallback callback) {
        remoteDataSource.deleteAccount(openId, sign, callback);
    }

    @Override
    public void modifyPassword(String old, String password, String code,
                               Contract.OnCommonCallback callback) {
        remoteDataSource.modifyPassword(old, password, code, callback);
    }

    @Override
    public void checkAccountHasPhone(String account, Contract.OnCheckAccountHasPhone callback) {
        remoteDataSource.checkAccountHasPhone(account, callback);
    }

    @Override
    public void accountFcm(String realName, String idCard, Contract.OnFcmCallback callback) {
        remoteDataSource.accountFcm(realName, idCard, callback);
    }

    /**
     * Forwarded like the rest; the repository holds no logged-in account state of its own, so
     * nothing here is cleared on logout.
     */
    @Override
    public void sdkLogout(String account, Contract.OnCommonCallback callback) {
        remoteDataSource.sdkLogout(account, callback);
    }

}
