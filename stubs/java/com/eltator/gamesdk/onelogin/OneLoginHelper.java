package com.eltator.gamesdk.onelogin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the carrier's one-click login SDK (a sign-in service that is not rebuilt here).
 * It pre-fetches the number of the device's SIM card and hands out a token that carries it; the
 * game server turns the token back into the number. Without a SIM number the pre-fetch fails.
 */
public class OneLoginHelper {
    private Context context;
    private String appId;
    private String number;
    private AbstractTwOneLoginListener listener;

    public void init(Application application, String appId) {
        this.context = application;
        this.appId = appId;
    }

    public void setAbstractTwOneLoginListener(AbstractTwOneLoginListener listener) {
        this.listener = listener;
    }

    public boolean isPreGetTokenSuccess() {
        return !TextUtils.isEmpty(number);
    }

    public void preGetToken() {
        String line = null;
        try {
            TelephonyManager manager = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            line = manager == null ? null : manager.getLine1Number();
        } catch (SecurityException e) {
            line = null;
        }
        number = line;
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(number)) {
            listener.onPreGetTokenFail(-1, "no SIM number");
        } else {
            listener.onPreGetTokenSuccess("ok", true);
        }
    }

    /**
     * The carrier's authorisation page: here the player agrees at once.
     */
    public void requestToken(Activity activity, String privacyUrl, boolean regHidden, boolean dialogMode) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(number)) {
            listener.onRequestTokenFail(-1, "no SIM number");
            return;
        }
        listener.onAuthActivityCreate();
        String token = Base64.encodeToString((appId + ":" + number).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        listener.onRequestTokenSuccess(token, token, "CM");
    }
}
