/*
 * Runs a download started by intent and relays its progress. Each start reads a task id and type,
 * registers a DownloadProgressObserver on the downloads provider URI, and hands the task to
 * DownloadManagerUtils with TWSDK's application, or the service itself when that is null. The
 * observer sends MSG_PROGRESS to messageHandler, which posts the current DownLoadBean on EventBus;
 * at progress 100, or when the listener reports the finish, finishDownload stops polling,
 * unregisters the observer and stops the service. onBind returns null, so the service can only be
 * started.
 */
package com.eltator.gamesdk.service;

import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.versionupdates.DownloadManagerUtils;
import com.eltator.gamesdk.versionupdates.DownloadProgressObserver;
import com.eltator.mobile.eventbus.DownLoadBean;
import de.greenrobot.event.EventBus;

public class TwDownLoadService extends Service {
    /**
     * At most one observer is live; registerObserver replaces it and unregisterObserver resets it
     * to null.
     */
    private DownloadProgressObserver observer;

    /**
     * Bound to the main looper, so EventBus posts and finishDownload run on the main thread
     * whatever thread sends the message.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DownloadProgressObserver.MSG_PROGRESS) {
                // The message carries no data; the progress is read from DownloadManagerUtils each
                // time.
                DownLoadBean progressPoJo = DownloadManagerUtils.getInstance().getDownloadPercentPoJo();
                if (progressPoJo != null) {
                    EventBus.getDefault().post(progressPoJo);
                    // Only exactly 100 ends the service, and the bean is posted first so
                    // subscribers see the final value.
                    if(progressPoJo.getUpdateProgress() == 100) {
                        finishDownload();
                    }
                }
            }
        }
    };

    private void unregisterObserver() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
            // Resetting the field makes a second call do nothing, as when finishDownload is
            // followed by onDestroy.
            observer = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the observer and calls unregisterReceiver even when the service stops before
        // the download ends.
        unregisterObserver();
        DownloadManagerUtils.getInstance().unregisterReceiver();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default return value asks for a sticky restart, in which the system may redeliver a
        // null intent; then nothing is started.
        if(intent != null) {
            registerObserver();
            String downloadTaskId = intent.getStringExtra("downloadTaskId");
            String downloadTaskType = intent.getStringExtra("downloadTaskType");
            ContextWrapper application = TWSDK.getInstance().getApplication();
            ContextWrapper context = application == null ? this : application;
            DownloadManagerUtils.getInstance().startDown(context, downloadTaskId, downloadTaskType, new DownloadManagerUtils.DownloadListener() {
                @Override
                public void onDownloadFinish() {
                    finishDownload();
                }

                @Override
                public void onDownloadProgress() {
                    // Restarts polling only on the current observer; null means the download
                    // already finished or the service was destroyed.
                    if (observer != null) {
                        observer.startDownloadProgress();
                    }
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }
    private void registerObserver() {
        // A new start replaces the observer of the start before it.
        if (observer != null) {
            observer.stopDownloadProgress();
        }
        unregisterObserver();
        observer = new DownloadProgressObserver(messageHandler);
        // The false flag leaves descendants out, so only notifications for this exact URI or its
        // ancestors wake the observer.
        getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"),
                false, observer);
    }

    private void finishDownload() {
        if (observer != null) {
            observer.stopDownloadProgress();
        }
        unregisterObserver();
        // The service is never bound, so stopSelf leads to onDestroy, which repeats
        // unregisterObserver harmlessly and calls unregisterReceiver.
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
