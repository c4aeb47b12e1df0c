/*
 * Declares the hooks the SDK's parts receive. Some are Android application and activity lifecycle
 * calls, most taking the current Activity. Others are game actions such as login, register,
 * purchase and checkout, each described by an Intention. FrameworkLifecycleProxy implements it as
 * well and hands every call on to the registered observers, so a new hook needs a matching loop
 * there.
 */
package com.eltator.gamesdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.eltator.gamesdk.model.bo.Intention;

/**
 * A part of the SDK that follows the host game's lifecycle and its actions.
 */
public interface FrameworkLifecycleObserver {

    boolean onSelf();

    void attachBaseContext(Context context);

    void onApp(Application component);

    /**
     * The callback is handed on unchanged; running it is left to the implementations.
     */
    void onInterceptInit(Activity activity, Runnable callback);

    void onCreate();

    void onInit(Activity activity);

    void onIntent(Intention intention);

    void onResume(Activity activity);

    void onConfigurationChanged(Activity activity);

    void onExit(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void onLogout(Activity activity);

    void onRegister(Intention intention);

    void onLogin(Intention intention);

    void onPurchase(Intention intention);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onRequestLogin(Activity activity);

    void onRequestPurchase(Activity activity, Intention intention);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onGameAction(Intention intention);

    void onCheckout(Intention intention);
}
