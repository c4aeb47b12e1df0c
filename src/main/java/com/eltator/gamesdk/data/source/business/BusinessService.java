/*
 * Builds and sends the form posts of the start-up and user-centre requests and turns each answer
 * into one callback call. request() starts every post with the host, path and game and channel
 * ids; sessionRequest() adds the logged-in session on top, and withExtra() merges optional extra
 * fields. send() executes the built post and routes it: a parsed answer with error code 0 goes to
 * the success method reference, anything else to the failure one. The public methods only choose
 * path, fields, response class and the two callback methods.
 */
package com.eltator.gamesdk.data.source.business;

import com.eltator.gamesdk.net.model.BoxSymbolBean;
import com.eltator.gamesdk.net.model.GameEventBean;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.PostFormV2Builder;
import com.eltator.gamesdk.net.http.TwHttpUtils;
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
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the start-up and business endpoints. Every request names the game and the channel;
 * an answer whose error code is not 0 is a failure like a transport error.
 */
public final class BusinessService {
    public static final String HOST = "https://sdkapi.gamehost.example";

    /**
     * Success and Failure let each public method pass method references of its own callback, so
     * one generic send serves every Contract interface.
     */
    private interface Success<T> {
        void onSuccess(T data);
    }

    private interface Failure {
        void onDataNotAvailable(int code, String message);
    }

    /**
     * The game and channel ids are read from TwBaseInfo each time a request is built, so a change
     * there affects every later request.
     */
    private PostFormV2Builder request(String path) {
        return TwHttpUtils.getInstance().postV2()
                .url(HOST + path)
                .addParams("game_id", TwBaseInfo.gAppId)
                .addParams("channel_id", TwBaseInfo.gChannelId);
    }

    /**
     * type tells BaseCallback which class to parse the answer into. Example: an answer with error
     * code 0 calls success with the parsed bean; one with code 1001 and a message calls
     * failure(1001, message); an error reported by BaseCallback calls failure with the code and
     * text it gives.
     */
    private <T extends BaseDataV2> void send(PostFormV2Builder builder, Class<T> type, final Success<T> success, final Failure failure) {
        try {
            builder.build().execute(new BaseCallback<T>(type) {
                @Override
                public void onNext(T data) {
                    if (data.getErrorCode() == 0) {
                        success.onSuccess(data);
                    } else {
                        failure.onDataNotAvailable(data.getErrorCode(), data.getErrorMessage());
                    }
                }

                @Override
                public void onError(int code, String error, String url, String params) {
                    // The url and params of the failed request are dropped here; only the code and
                    // text reach the caller.
                    failure.onDataNotAvailable(code, error);
                }
            });
        } catch (Exception e) {
            // An exception while building or starting the request is only logged; neither success
            // nor failure is called then.
            LogUtil.e("business::" + e.getMessage());
        }
    }

    public void loadInitBeforeData(Contract.GetInitBeforeDataCallBack callBack) {
        send(request("/v2022/init/before"), InitBeforeBean.class, callBack::onInitBeforeDataLoad, callBack::onDataNotAvailable);
    }

    public void loadDomainData(Contract.GetDomainDataCallBack callBack) {
        send(request("/v2022/init/domain"), BackupDomainUrlBean.class, callBack::onLoadDomainDataSuccess, callBack::onDataNotAvailable);
    }

    public void loadInitData(Contract.GetInitCallBack callBack) {
        send(request("/v2022/init/config"), InitBean.class, callBack::onInitSuccess, callBack::onDataNotAvailable);
    }

    public void loadLoginSwitch(String channelId, String siteId, Contract.GetLoginSwitchCallBack callBack) {
        // site_id goes on top of the base fields; channel_id stays the one request() took from
        // TwBaseInfo.
        send(request("/v2022/ly/login_switch").addParams("site_id", siteId), SwitchPlatformBean.class, callBack::onLoginSwitch, callBack::onDataNotAvailable);
    }

    public void loadUpdateData(Contract.GetUpdateDataCallBack callBack) {
        send(request("/v2022/init/version"), VersionUpdateBean.class, callBack::onUpdateDataSuccess, callBack::onDataNotAvailable);
    }

    public void reportInstall(Contract.GetInstallCallBack callBack) {
        send(request("/v2022/report/install"), BaseDataV2.class, callBack::onInstallSuccess, callBack::onDataNotAvailable);
    }

    public void reportSimulator(Contract.GetSimulatorCallBack callBack) {
        // des is read from TwBaseInfo.gDes when the report is built.
        send(request("/v2022/report/simulator").addParams("des", TwBaseInfo.gDes), BaseDataV2.class, callBack::onReportSuccess, callBack::onDataNotAvailable);
    }

    public void loadAnnouncementDialog(String path, String appId, String siteId, Contract.GetAnnouncementDialogCallback callback) {
        send(request(path).addParams("app_id", appId).addParams("site_id", siteId), AnnouncementBean.class, callback::onAnnouncementDialogSuccess, callback::onDataNotAvailable);
    }

    public void roleReport(String type, String action, TWUserExtraData extraData, Contract.GetDataCommonCallBack callBack) {
        // extraData must be non-null, since its four getters are called while the form is built,
        // next to the given type and action.
        send(request("/v2022/report/role").addParams("type", type).addParams("action", action)
                .addParams("role_id", extraData.getRoleID()).addParams("role_name", extraData.getRoleName())
                .addParams("server_id", extraData.getServerID()).addParams("server_name", extraData.getServerName()), BaseDataV2.class, callBack::onSuccess, callBack::onDataNotAvailable);
    }

    /**
     * The user-centre requests carry the session of the logged-in player.
     */
    private PostFormV2Builder sessionRequest(String path) {
        // Needs a logged-in session: TwBaseInfo.gSessionObj is dereferenced here, before send's
        // try block, so a null session fails in the caller rather than reaching
        // onDataNotAvailable.
        return request(path).addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .addParams("uid", TwBaseInfo.gSessionObj.getUid());
    }

    public void loadPersonalCenterConfig(Contract.GetPersonalCenterConfigCallback callback) {
        send(sessionRequest("/v2022/center/config"), PersonalCenterConfig.class, callback::onPersonalCenterConfigSuccess, callback::onDataNotAvailable);
    }

    public void loadAnnouncement(int page, int pageSize, Contract.GetAnnouncementListCallback callback) {
        // page and pageSize go as decimal strings, e.g. page 2 and pageSize 20 become "2" and
        // "20".
        send(sessionRequest("/v2022/center/notice_list").addParams("page", String.valueOf(page))
                .addParams("page_size", String.valueOf(pageSize)), AnnouncementListBean.class, callback::onAnnouncementListLoad, callback::onDataNotAvailable);
    }

    public void loadVipInfo(Contract.GetVipInfoCallBack callBack) {
        send(sessionRequest("/v2022/center/vip_info"), VipInfoBean.class, callBack::onVipInfoSuccess, callBack::onDataNotAvailable);
    }

    public void loadVipRights(Contract.GetVipRightsCallback callback) {
        send(sessionRequest("/v2022/center/vip_rights"), VipRightsBean.class, callback::onVipRightsSuccess, callback::onDataNotAvailable);
    }

    /**
     * A null extra adds nothing. The map's entries are added after the fixed fields, in HashMap
     * iteration order, which has no defined order.
     */
    private PostFormV2Builder withExtra(PostFormV2Builder builder, HashMap<String, String> extra) {
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                builder.addParams(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    public void sendVerifyCode(String account, String type, HashMap<String, String> extra, Contract.GetDataCommonCallBack callBack) {
        // Built on sessionRequest, so sending a code also needs a logged-in session; extra, such
        // as a "phone" entry, is merged last.
        send(withExtra(sessionRequest("/v2022/sms/send").addParams("uname", account).addParams("type", type), extra),
                BaseDataV2.class, callBack::onSuccess, callBack::onDataNotAvailable);
    }

    public void checkVerifyCode(String account, String code, HashMap<String, String> extra, Contract.GetDataCommonCallBack callBack) {
        send(withExtra(sessionRequest("/v2022/sms/check").addParams("uname", account).addParams("code", code), extra),
                BaseDataV2.class, callBack::onSuccess, callBack::onDataNotAvailable);
    }

    public void uploadCloudBoxSymbol(String props, Contract.CloudBoxSymbolBack callBack) {
        // Uses request(), not sessionRequest(), so this report needs no login; props are sent
        // exactly as given.
        send(request("/v2022/report/box_symbol").addParams("props", props), BoxSymbolBean.class, callBack::onSuccess, callBack::onDataNotAvailable);
    }

    /** The game's current event (the envelope of the account centre). */
    public void loadGameEvent(Contract.GetGameEventCallback callBack) {
        send(sessionRequest("/v2022/game/event"), GameEventBean.class, callBack::onGameEvent, callBack::onDataNotAvailable);
    }
}
