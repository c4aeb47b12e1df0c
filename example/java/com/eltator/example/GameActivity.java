/*
 * The example game's Activity registers a result listener with SDKPlugin in onCreate and forwards
 * each lifecycle, activity-result and permission callback to TWSDK, which passes it to
 * FrameworkLifecycleProxy. Every callback the SDK makes goes through print, which writes it to
 * standard output with a "[game]" prefix and appends it to the static results list. Host.startGame
 * clears that list before each run, so the list holds only the current run's lines. H5GameActivity
 * inherits all of this and only replaces the content view.
 */
package com.eltator.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: it starts the SDK the way a game does, hands its lifecycle on, and prints
 * what the SDK gives back (kept in {@link #results} too).
 */
public class GameActivity extends Activity {
    /**
     * Static, so it outlives any one Activity and gathers lines from every instance and subclass;
     * Host.startGame clears it before a run.
     */
    public static final List<String> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty FrameLayout gives the window a decor view even before the SDK shows anything,
        // which StartExample screenshots when no dialog appears.
        setContentView(new FrameLayout(this));
        // The SDK starts from this Activity; everything it reports back arrives through the
        // listener below.
        SDKPlugin.getInstance().init(this, new SDKPlugin.PluginResultListener() {
            @Override
            public void onResult(int code, String msg) {
                print("onResult " + code + " " + msg);
            }

            @Override
            public void onLoginSuccess(String json, String loginType) {
                print("onLoginSuccess " + loginType + " " + json);
            }

            @Override
            public void onLogout() {
                print("onLogout");
            }

            @Override
            public void onRealNameSuccess(int code, int age) {
                print("onRealNameSuccess " + code + " " + age);
            }

            @Override
            public void onUpdateLoginInfo() {
                print("onUpdateLoginInfo");
            }

            @Override
            public void checkOrderResult(int orderIdHash, String json) {
                print("checkOrderResult " + orderIdHash + " " + json);
            }

            @Override
            public void deleteDatabaseOrder(TWPayParams params) {
                // Only the order ID is logged, not the rest of the params.
                print("deleteDatabaseOrder " + params.getOrderID());
            }
        });
    }

    /**
     * Each line is both printed and kept, so code running in the same process can check the
     * results without reading standard output.
     */
    private static void print(String line) {
        System.out.println("[game] " + line);
        results.add(line);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each forward runs after the matching super call, so the Activity's own state is already
        // updated when the SDK sees the event.
        TWSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TWSDK.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TWSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TWSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TWSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
