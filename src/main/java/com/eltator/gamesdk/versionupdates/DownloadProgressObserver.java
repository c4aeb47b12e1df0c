/*
 * Turns changes in the download table, and a one-second poll, into MSG_PROGRESS messages on one
 * Handler. The same handler delivers onChange and runs pollTask, which posts itself again until
 * stopDownloadProgress removes it.
 */
package com.eltator.gamesdk.versionupdates;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 下载进度观察者：下载表有变化时，以及 startDownloadProgress 之后每秒，向 handler 发送 what == 1。
 */
public class DownloadProgressObserver extends ContentObserver {

    public static final int MSG_PROGRESS = 1;
    private static final long INTERVAL_MS = 1000;

    private final Handler handler;
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(MSG_PROGRESS);
            // Posting itself again from inside run keeps the poll going every second until it is
            // removed.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public DownloadProgressObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        handler.sendEmptyMessage(MSG_PROGRESS);
    }

    public void startDownloadProgress() {
        // Removing the task first stops a repeated start from running two polls at once.
        handler.removeCallbacks(pollTask);
        handler.post(pollTask);
    }

    public void stopDownloadProgress() {
        handler.removeCallbacks(pollTask);
    }
}
