/*
 * Callback interfaces that BusinessService answers through: each pairs a success method taking the
 * parsed response bean with onDataNotAvailable(code, message). BusinessService calls the success
 * method only when the answer's error code is 0, and onDataNotAvailable for every other code and
 * for errors reported by the HTTP layer; an exception while starting a request calls neither.
 */
package com.eltator.gamesdk.data.source.business;

import com.eltator.gamesdk.net.model.BoxSymbolBean;
import com.eltator.gamesdk.net.model.GameEventBean;
import com.eltator.gamesdk.net.model.AnnouncementBean;
import com.eltator.gamesdk.net.model.AnnouncementListBean;
import com.eltator.gamesdk.net.model.BackupDomainUrlBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.net.model.SwitchPlatformBean;
import com.eltator.gamesdk.net.model.VersionUpdateBean;
import com.eltator.gamesdk.net.model.VipInfoBean;
import com.eltator.gamesdk.net.model.VipRightsBean;

/**
 * The callbacks of the start-up and business requests. Each failure comes as
 * onDataNotAvailable(code, message).
 */
public interface Contract {

    interface GetInitBeforeDataCallBack {
        void onInitBeforeDataLoad(InitBeforeBean initBeforeBean);

        void onDataNotAvailable(int code, String message);
    }

    interface GetDomainDataCallBack {
        void onLoadDomainDataSuccess(BackupDomainUrlBean backupDomainUrl);

        void onDataNotAvailable(int code, String message);
    }

    interface GetInitCallBack {
        void onInitSuccess(InitBean initBean);

        void onDataNotAvailable(int code, String message);
    }

    interface GetLoginSwitchCallBack {
        void onLoginSwitch(SwitchPlatformBean switchPlatformBean);

        void onDataNotAvailable(int code, String message);
    }

    interface GetUpdateDataCallBack {
        void onUpdateDataSuccess(VersionUpdateBean versionUpdate);

        void onDataNotAvailable(int code, String message);
    }

    /**
     * GetInstallCallBack and GetSimulatorCallBack receive the bare BaseDataV2 envelope, since
     * BusinessService parses those reports into no other class.
     */
    interface GetInstallCallBack {
        void onInstallSuccess(BaseDataV2 installBean);

        void onDataNotAvailable(int code, String message);
    }

    interface GetSimulatorCallBack {
        void onReportSuccess(BaseDataV2 simulatorResponse);

        void onDataNotAvailable(int code, String message);
    }

    /**
     * Serves both the before-login and after-login dialog requests; the answer alone does not tell
     * which path it came from.
     */
    interface GetAnnouncementDialogCallback {
        void onAnnouncementDialogSuccess(AnnouncementBean announcementBean);

        void onDataNotAvailable(int code, String message);
    }

    /**
     * Shared by the role report and the SMS send and check requests, so an implementation that
     * serves several of them cannot tell from the answer which one succeeded.
     */
    interface GetDataCommonCallBack {
        void onSuccess(BaseDataV2 baseData);

        void onDataNotAvailable(int code, String message);
    }

    interface GetPersonalCenterConfigCallback {
        void onPersonalCenterConfigSuccess(PersonalCenterConfig personalCenterConfig);

        void onDataNotAvailable(int code, String message);
    }

    interface GetAnnouncementListCallback {
        void onAnnouncementListLoad(AnnouncementListBean announcementListBean);

        void onDataNotAvailable(int code, String message);
    }

    interface GetVipInfoCallBack {
        void onVipInfoSuccess(VipInfoBean vipInfoBean);

        void onDataNotAvailable(int code, String message);
    }

    interface GetVipRightsCallback {
        void onVipRightsSuccess(VipRightsBean vipRightsBean);

        void onDataNotAvailable(int code, String message);
    }

    /**
     * Its onSuccess takes a BoxSymbolBean, while GetDataCommonCallBack.onSuccess takes a
     * BaseDataV2; a class implementing both gets two overloads.
     */
    interface CloudBoxSymbolBack {
        void onSuccess(BoxSymbolBean boxSymbolBean);

        void onDataNotAvailable(int code, String message);
    }

    /**
     * The game-event request needs a logged-in session, as it is built on
     * BusinessService.sessionRequest.
     */
    interface GetGameEventCallback {
        void onGameEvent(GameEventBean gameEventBean);

        void onDataNotAvailable(int code, String message);
    }
}
