/*
 * Gives the whole process one BusinessRepository, made on the first provide() call, whose methods
 * pass each request straight to the BusinessService it owns. Callers pick the operation here and
 * supply a callback from business.Contract; the service builds the request, sends it and answers
 * through that callback. The two announcement-dialog methods differ only in the path they hand the
 * service, which is why the service takes the path as a parameter.
 */
package com.eltator.gamesdk.data.source.business;

import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.gamesdk.internal.Singleton;

import java.util.HashMap;

/**
 * Process-wide entry point handed out by provide(). Each call forwards its arguments unchanged to
 * a BusinessService.
 */
public final class BusinessRepository {
    /**
     * The anonymous subclass supplies of(), so the constructor runs only inside Singleton.create
     * and at most once.
     */
    public static final Singleton<BusinessRepository> singleton = new Singleton<BusinessRepository>() {
        @Override
        public BusinessRepository of() {
            return new BusinessRepository();
        }
    };

    /**
     * Returns the same instance on every call, so all callers share one BusinessService.
     */
    public static BusinessRepository provide() {
        return singleton.create();
    }

    /**
     * Created with the repository and never replaced; being public, it can also be called
     * directly, bypassing these forwarding methods.
     */
    public final BusinessService dataSource;

    /**
     * Private so that singleton.of() is the only place a repository is made.
     */
    private BusinessRepository() {
        dataSource = new BusinessService();
    }

    public void loadInitBeforeData(Contract.GetInitBeforeDataCallBack callBack) {
        dataSource.loadInitBeforeData(callBack);
    }

    public void loadDomainData(Contract.GetDomainDataCallBack callBack) {
        dataSource.loadDomainData(callBack);
    }

    public void loadInitData(Contract.GetInitCallBack callBack) {
        dataSource.loadInitData(callBack);
    }

    public void loadLoginSwitch(String channelId, String siteId, Contract.GetLoginSwitchCallBack callBack) {
        dataSource.loadLoginSwitch(channelId, siteId, callBack);
    }

    public void loadUpdateData(Contract.GetUpdateDataCallBack callBack) {
        dataSource.loadUpdateData(callBack);
    }

    public void reportInstall(Contract.GetInstallCallBack callBack) {
        dataSource.reportInstall(callBack);
    }

    public void reportSimulator(Contract.GetSimulatorCallBack callBack) {
        dataSource.reportSimulator(callBack);
    }

    public void loadAnnouncementDialog(String appId, String siteId, Contract.GetAnnouncementDialogCallback callback) {
        // Uses the dialog path shown before login; loadAnnouncementDialogAfterLogin is the same
        // call with the after-login path, and both answer through the same callback type.
        dataSource.loadAnnouncementDialog("/v2022/notice/dialog", appId, siteId, callback);
    }

    public void loadAnnouncementDialogAfterLogin(String appId, String siteId, Contract.GetAnnouncementDialogCallback callback) {
        dataSource.loadAnnouncementDialog("/v2022/notice/dialog_after_login", appId, siteId, callback);
    }

    /**
     * data must not be null: the service reads its role and server ids and names to fill the
     * report.
     */
    public void roleReport(String type, String action, TWUserExtraData data, Contract.GetDataCommonCallBack callBack) {
        dataSource.roleReport(type, action, data, callBack);
    }

    public void loadPersonalCenterConfig(Contract.GetPersonalCenterConfigCallback callback) {
        dataSource.loadPersonalCenterConfig(callback);
    }

    public void loadAnnouncement(int page, int pageSize, Contract.GetAnnouncementListCallback callback) {
        dataSource.loadAnnouncement(page, pageSize, callback);
    }

    public void loadVipInfo(Contract.GetVipInfoCallBack callBack) {
        dataSource.loadVipInfo(callBack);
    }

    public void loadVipRights(Contract.GetVipRightsCallback callback) {
        dataSource.loadVipRights(callback);
    }

    /**
     * Sends an SMS code for the account: type says what it is for; extra may name the phone
     * ("phone") when it is not the bound one.
     */
    public void sendVerifyCode(String account, String type, HashMap<String, String> extra, Contract.GetDataCommonCallBack callBack) {
        dataSource.sendVerifyCode(account, type, extra, callBack);
    }

    /**
     * Checks an SMS code sent to the account (extra may name the phone it went to).
     */
    public void checkVerifyCode(String account, String code, HashMap<String, String> extra, Contract.GetDataCommonCallBack callBack) {
        dataSource.checkVerifyCode(account, code, extra, callBack);
    }

    public void uploadCloudBoxSymbol(String props, Contract.CloudBoxSymbolBack callBack) {
        dataSource.uploadCloudBoxSymbol(props, callBack);
    }

    public void loadGameEvent(Contract.GetGameEventCallback callBack) {
        dataSource.loadGameEvent(callBack);
    }
}
