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

    private interface Result<T> {
        void onSuccess(T data);

        void onFail(int code, String message);
    }

    private PostFormV2Builder request(String path) {
        return TwHttpUtils.getInstance().postV2()
                .url(HOST + path)
                .addParams("game_id", TwBaseInfo.gAppId)
                .addParams("channel_id", TwBaseInfo.gChannelId);
    }

    private <T extends BaseDataV2> void send(PostFormV2Builder builder, Class<T> type, final Result<T> result) {
        try {
            builder.build().execute(new BaseCallback<T>(type) {
                @Override
                public void onNext(T data) {
                    if (data.getErrorCode() == 0) {
                        result.onSuccess(data);
                    } else {
                        result.onFail(data.getErrorCode(), data.getErrorMessage());
                    }
                }

                @Override
                public void onError(int code, String error, String url, String p) {
                    result.onFail(code, error);
                }
            });
        } catch (Exception e) {
            LogUtil.e("business::" + e.getMessage());
        }
    }

    public void loadInitBeforeData(final Contract.GetInitBeforeDataCallBack callBack) {
        send(request("/v2022/init/before"), InitBeforeBean.class, new Result<InitBeforeBean>() {
            @Override
            public void onSuccess(InitBeforeBean data) {
                callBack.onInitBeforeDataLoad(data);
            }

            @Override
            public void onFail(int code, String message) {
                callBack.onDataNotAvailable(code, message);
            }
        });
    }

    public void loadDomainData(final Contract.GetDomainDataCallBack callBack) {
        send(request("/v2022/init/domain"), BackupDomainUrlBean.class, new Result<BackupDomainUrlBean>() {
            @Override
            public void onSuccess(BackupDomainUrlBean data) {
                callBack.onLoadDomainDataSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                callBack.onDataNotAvailable(code, message);
            }
        });
    }

    public void loadInitData(final Contract.GetInitCallBack callBack) {
        send(request("/v2022/init/config"), InitBean.class, new Result<InitBean>() {
            @Override
            public void onSuccess(InitBean data) {
                callBack.onInitSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                callBack.onDataNotAvailable(code, message);
            }
        });
    }

    public void loadLoginSwitch(String channelId, String siteId, final Contract.GetLoginSwitchCallBack callBack) {
        send(request("/v2022/ly/login_switch").addParams("site_id", siteId), SwitchPlatformBean.class, new Result<SwitchPlatformBean>() {
            @Override
            public void onSuccess(SwitchPlatformBean data) {
                callBack.onLoginSwitch(data);
            }

            @Override
            public void onFail(int code, String message) {
                callBack.onDataNotAvailable(code, message);
            }
        });
    }

    public void loadUpdateData(final Contract.GetUpdateDataCallBack callBack) {
        send(request("/v2022/init/version"), VersionUpdateBean.class, new Result<VersionUpdateBean>() {
            @Override
            public void onSuccess(VersionUpdateBean data) {
                callBack.onUpdateDataSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                callBack.onDataNotAvailable(code, message);
            }
        });
    }

    public void reportInstall(final Contract.GetInstallCallBack callBack) {
        send(request("/v2022/report/install"), BaseDataV2.class, new Result<BaseDataV2>() {
            @Override
            public void onSuccess(BaseDataV2 data) {
                callBack.onInstallSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                callBack.onDataNotAvailable(code, message);
            }
        });
    }

    public void reportSimulator(final Contract.GetSimulatorCallBack callBack) {
        send(request("/v2022/report/simulator").addParams("des", TwBaseInfo.gDes), BaseDataV2.class, new Result<BaseDataV2>() {
            @Override
            public void onSuccess(BaseDataV2 data) {
                callBack.onReportSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                callBack.onDataNotAvailable(code, message);
            }
        });
    }

    public void loadAnnouncementDialog(String path, String appId, String siteId, final Contract.GetAnnouncementDialogCallback callback) {
        send(request(path).addParams("app_id", appId).addParams("site_id", siteId), AnnouncementBean.class, new Result<AnnouncementBean>() {
            @Override
            public void onSuccess(AnnouncementBean data) {
                callback.onAnnouncementDialogSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                callback.onDataNotAvailable(code, message);
            }
        });
    }

    public void roleReport(String type, String action, TWUserExtraData extraData, final Contract.GetDataCommonCallBack callBack) {
        send(request("/v2022/report/role").addParams("type", type).addParams("action", action)
                .addParams("role_id", extraData.getRoleID()).addParams("role_name", extraData.getRoleName())
                .addParams("server_id", extraData.getServerID()).addParams("server_name", extraData.getServerName()), BaseDataV2.class, new Result<BaseDataV2>() {
            @Override
            public void onSuccess(BaseDataV2 data) {
                callBack.onSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                callBack.onDataNotAvailable(code, message);
            }
        });
    }

    /**
     * The user-centre requests carry the session of the logged-in player.
     */
    private PostFormV2Builder sessionRequest(String path) {
        return request(path).addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .addParams("uid", TwBaseInfo.gSessionObj.getUid());
    }

    public void loadPersonalCenterConfig(final Contract.GetPersonalCenterConfigCallback callback) {
        send(sessionRequest("/v2022/center/config"), PersonalCenterConfig.class, new Result<PersonalCenterConfig>() {
            @Override
            public void onSuccess(PersonalCenterConfig data) {
                callback.onPersonalCenterConfigSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                callback.onDataNotAvailable(code, message);
            }
        });
    }

    public void loadAnnouncement(int page, int pageSize, final Contract.GetAnnouncementListCallback callback) {
        send(sessionRequest("/v2022/center/notice_list").addParams("page", String.valueOf(page))
                .addParams("page_size", String.valueOf(pageSize)), AnnouncementListBean.class, new Result<AnnouncementListBean>() {
            @Override
            public void onSuccess(AnnouncementListBean data) {
                callback.onAnnouncementListLoad(data);
            }

            @Override
            public void onFail(int code, String message) {
                callback.onDataNotAvailable(code, message);
            }
        });
    }

    public void loadVipInfo(final Contract.GetVipInfoCallBack callBack) {
        send(sessionRequest("/v2022/center/vip_info"), VipInfoBean.class, new Result<VipInfoBean>() {
            @Override
            public void onSuccess(VipInfoBean data) {
                callBack.onVipInfoSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                callBack.onDataNotAvailable(code, message);
            }
        });
    }

    public void loadVipRights(final Contract.GetVipRightsCallback callback) {
        send(sessionRequest("/v2022/center/vip_rights"), VipRightsBean.class, new Result<VipRightsBean>() {
            @Override
            public void onSuccess(VipRightsBean data) {
                callback.onVipRightsSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                callback.onDataNotAvailable(code, message);
            }
        });
    }

    private PostFormV2Builder withExtra(PostFormV2Builder builder, HashMap<String, String> extra) {
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                builder.addParams(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    public void sendVerifyCode(String account, String type, HashMap<String, String> extra, final Contract.GetDataCommonCallBack callBack) {
        send(withExtra(sessionRequest("/v2022/sms/send").addParams("uname", account).addParams("type", type), extra),
                BaseDataV2.class, new Result<BaseDataV2>() {
            @Override
            public void onSuccess(BaseDataV2 data) {
                callBack.onSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                callBack.onDataNotAvailable(code, message);
            }
        });
    }

    public void checkVerifyCode(String account, String code, HashMap<String, String> extra, final Contract.GetDataCommonCallBack callBack) {
        send(withExtra(sessionRequest("/v2022/sms/check").addParams("uname", account).addParams("code", code), extra),
                BaseDataV2.class, new Result<BaseDataV2>() {
            @Override
            public void onSuccess(BaseDataV2 data) {
                callBack.onSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                callBack.onDataNotAvailable(code, message);
            }
        });
    }

    public void uploadCloudBoxSymbol(String props, final Contract.CloudBoxSymbolBack callBack) {
        send(request("/v2022/report/box_symbol").addParams("props", props), BoxSymbolBean.class, new Result<BoxSymbolBean>() {
            @Override
            public void onSuccess(BoxSymbolBean data) {
                callBack.onSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                callBack.onDataNotAvailable(code, message);
            }
        });
    }

    /** The game's current event (the envelope of the account centre). */
    public void loadGameEvent(final Contract.GetGameEventCallback callBack) {
        send(sessionRequest("/v2022/game/event"), GameEventBean.class, new Result<GameEventBean>() {
            @Override
            public void onSuccess(GameEventBean data) {
                callBack.onGameEvent(data);
            }

            @Override
            public void onFail(int code, String message) {
                callBack.onDataNotAvailable(code, message);
            }
        });
    }
}
