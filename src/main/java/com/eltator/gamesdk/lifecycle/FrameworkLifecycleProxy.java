/*
 * Forwards every FrameworkLifecycleObserver call to the observers registered on one shared
 * instance, in the order they registered. Each method is the same loop with the same arguments:
 * nothing is filtered, combined or returned, and with no observers a call does nothing. The list
 * is a plain ArrayList with no locking, so registration and dispatch belong on one thread. An
 * observer must not register another from inside a dispatched call, because the for-each loop
 * would then throw ConcurrentModificationException.
 */
package com.eltator.gamesdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.eltator.gamesdk.model.bo.Intention;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each lifecycle call of the host game on to every registered observer.
 */
public class FrameworkLifecycleProxy implements FrameworkLifecycleObserver {
    /**
     * Created with the class, so of() always returns this same proxy.
     */
    private static final FrameworkLifecycleProxy INSTANCE = new FrameworkLifecycleProxy();
    private final List<FrameworkLifecycleObserver> observers = new ArrayList<>();

    public static FrameworkLifecycleProxy of() {
        return INSTANCE;
    }

    public void register(FrameworkLifecycleObserver observer) {
        // contains uses equals, so registering the same observer twice keeps one entry and it is
        // called once per event. No method removes an observer.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public boolean onSelf() {
        // Answers true itself rather than asking the observers, unlike every other hook.
        return true;
    }

    @Override
    public void attachBaseContext(Context context) {
        // An exception thrown by one observer ends the loop, so the observers after it miss that
        // call; the same holds for every hook below.
        for (FrameworkLifecycleObserver observer : observers) {
            observer.attachBaseContext(context);
        }
    }

    @Override
    public void onApp(Application component) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onApp(component);
        }
    }

    @Override
    public void onInterceptInit(Activity activity, Runnable callback) {
        // Every observer gets the same Runnable, so if several of them run it, it runs several
        // times.
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onInterceptInit(activity, callback);
        }
    }

    @Override
    public void onCreate() {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onCreate();
        }
    }

    @Override
    public void onInit(Activity activity) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onInit(activity);
        }
    }

    @Override
    public void onIntent(Intention intention) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onIntent(intention);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onResume(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onConfigurationChanged(activity);
        }
    }

    @Override
    public void onExit(Activity activity) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onExit(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onPause(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onDestroy(activity);
        }
    }

    @Override
    public void onLogout(Activity activity) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onLogout(activity);
        }
    }

    @Override
    public void onRegister(Intention intention) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onRegister(intention);
        }
    }

    @Override
    public void onLogin(Intention intention) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onLogin(intention);
        }
    }

    @Override
    public void onPurchase(Intention intention) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onPurchase(intention);
        }
    }

    @Override
    public void onStart(Activity activity) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onStop(activity);
        }
    }

    @Override
    public void onRequestLogin(Activity activity) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onRequestLogin(activity);
        }
    }

    @Override
    public void onRequestPurchase(Activity activity, Intention intention) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onRequestPurchase(activity, intention);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Each observer sees every result whatever the request code, and must ignore codes it did
        // not start.
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onGameAction(Intention intention) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onGameAction(intention);
        }
    }

    @Override
    public void onCheckout(Intention intention) {
        for (FrameworkLifecycleObserver observer : observers) {
            observer.onCheckout(intention);
        }
    }
}
