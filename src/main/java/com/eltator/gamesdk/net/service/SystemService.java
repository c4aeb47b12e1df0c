/*
 * getInstance creates the one instance on first call. Each request is built with TwHttpUtils: POST
 * to the base URL, a do value and parameters, then execute with a CallBackAdapter whose onNext
 * gets the parsed answer. queryAntiAddiction reads uname and session id from
 * TwBaseInfo.gSessionObj, so it does something only after a login has set that session.
 */
package com.eltator.gamesdk.net.service;

import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.AntiAddictionBean;
import com.eltator.gamesdk.net.model.AuthenticationEvent;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.TWOrder;
import com.eltator.gamesdk.status.TwBaseInfo;

import de.greenrobot.event.EventBus;

/**
 * System calls of the do-API. zhtUpdate tells the server that the player went back to the other
 * app through the deep-link button (the answer is not read). queryAntiAddiction asks whether the
 * logged-in player must act (verify, stop playing) and posts the server's prompt as an
 * AuthenticationEvent, which FloatingBallWindow shows.
 */
public class SystemService {
    private static SystemService instance;

    public static SystemService getInstance() {
        if (instance == null) {
            instance = new SystemService();
        }
        return instance;
    }

    public void zhtUpdate(String agentId, String siteId, String appId) {
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("zhtUpdate")
                .addParams("agent_id", agentId)
                .addParams("site_id", siteId)
                .addParams("app_id", appId)
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    // Empty: the parsed answer is dropped, and the caller learns nothing either
                    // way.
                    @Override
                    protected void onNext(BaseData data) {
                    }
                });
    }

    public void queryAntiAddiction() {
        // Without a session there is no uname or session id to send, so the request is skipped and
        // nothing is posted.
        if (TwBaseInfo.gSessionObj == null) {
            return;
        }
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("antiAddiction")
                .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .build()
                .execute(new CallBackAdapter<AntiAddictionBean>(AntiAddictionBean.class) {
                    @Override
                    protected void onNext(AntiAddictionBean bean) {
                        // The anti-addiction answer carries the same DialogData type that a
                        // refused order uses.
                        TWOrder.DialogData dialogData = bean.getData();
                        // An event goes out only when all three hold: data present, playero
                        // exactly "dialog", and content present. Any other answer does nothing.
                        if (dialogData != null && "dialog".equals(dialogData.getPlayero()) && dialogData.getData() != null) {
                            // The event carries the button content and msge, unchanged.
                            EventBus.getDefault().post(new AuthenticationEvent(dialogData.getData().getButton(), dialogData.getData().getMsge()));
                        }
                    }
                });
    }
}
