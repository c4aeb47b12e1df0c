// Stand-in for the zeda crash SDK (com.zeda.crash.ZDCrash), an outside SDK that no registry serves.
// init() installs a default uncaught-exception handler. On a crash it logs the stack trace (showLog),
// waits sleepSecond seconds, then calls the config's callback; without a callback the exception goes
// on to the handler that was installed before.
package com.zeda.crash;

import android.content.Context;
import android.util.Log;

import com.zeda.crash.util.CommonUtils;

public class ZDCrash implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ZDCrash";
    private static final ZDCrash INSTANCE = new ZDCrash();

    private Context context;
    private CrashConfig config;
    private Thread.UncaughtExceptionHandler previous;

    private ZDCrash() {
    }

    public static ZDCrash getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, CrashConfig config) {
        this.context = context;
        this.config = config;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        CrashConfig config;
        Context context;
        synchronized (this) {
            config = this.config;
            context = this.context;
        }
        if (config == null) {
            passOn(thread, throwable);
            return;
        }
        if (config.showLog) {
            Log.e(TAG, "crash in thread " + thread.getName() + ", platform " + config.platform + ", sdk "
                    + config.sdkVersion + ", app version " + CommonUtils.getVersionCode(context), throwable);
        }
        if (config.sleepSecond > 0) {
            try {
                Thread.sleep(config.sleepSecond * 1000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (config.exceptionCallback != null) {
            config.exceptionCallback.onHandleException(throwable);
        } else {
            passOn(thread, throwable);
        }
    }

    private void passOn(Thread thread, Throwable throwable) {
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
