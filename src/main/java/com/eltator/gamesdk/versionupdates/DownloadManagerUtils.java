/*
 * Runs one app-update download at a time through the system DownloadManager and installs the
 * result. startDown stores the application context, the manager, the enqueued id and the target
 * file on the shared instance, then registers a completion receiver; getDownloadPercentPoJo polls
 * the same id for progress. Both the receiver and the poll clear downloadId before installing,
 * which makes the other one stand down. Calling startDown again replaces the file, id and receiver
 * of the previous call.
 */
package com.eltator.gamesdk.versionupdates;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.mobile.eventbus.DownLoadBean;

import java.io.File;

/**
 * 通过系统 DownloadManager 下载 apk 到外部存储的 TwDownload/ 目录（与 TwFileProvider 的
 * external-path "TwDownload" 一致），查询进度，下载完成后安装。
 */
public class DownloadManagerUtils {

    private static final String TAG = "eltator";
    public static final String DOWNLOAD_DIR = "TwDownload";
    public static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DownloadManagerUtils instance;

    private Context context;
    private DownloadManager downloadManager;
    /**
     * -1 means no active download. It is compared with the id carried by the completion broadcast.
     */
    private long downloadId = -1;
    private File apkFile;
    private BroadcastReceiver receiver;

    public interface DownloadListener {

        void onDownloadFinish();

        void onDownloadProgress();
    }

    public static DownloadManagerUtils getInstance() {
        if (instance == null) {
            synchronized (DownloadManagerUtils.class) {
                if (instance == null) {
                    instance = new DownloadManagerUtils();
                }
            }
        }
        return instance;
    }

    /**
     * @param url  下载地址
     * @param type 下载任务类型（版本更新的 UpdateType，广告为 "2"）
     */
    public void startDown(Context context, String url, String type, final DownloadListener listener) {
        // The application context is kept so that the receiver and later installs do not hold on
        // to an activity; the given context is used when it has no application context.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        // A URL whose last segment is missing or not an .apk, such as .../get?id=3, gets a name
        // built from the URL's hash: eltator_, hex digits, then .apk. The same URL therefore
        // always maps to the same file.
        if (TextUtils.isEmpty(name) || !name.endsWith(".apk")) {
            name = "eltator_" + Integer.toHexString(url.hashCode()) + ".apk";
        }
        apkFile = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_DIR + File.separator + name);
        File dir = apkFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // A leftover file of the same name is removed, so the download writes a fresh copy at the
        // path installApk expects.
        if (apkFile.exists()) {
            apkFile.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(name);
        request.setMimeType(APK_MIME);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file must sit under TwDownload in external storage, because installApk rebuilds the
        // content uri from DOWNLOAD_DIR and the file name alone.
        request.setDestinationUri(Uri.fromFile(apkFile));
        downloadId = downloadManager.enqueue(request);
        Log.i(TAG, "download " + type + " id=" + downloadId + " " + url);

        // A receiver from an earlier call is dropped before the new one is registered, so only the
        // latest listener is told of completion.
        unregisterReceiver();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Ignores broadcasts for other downloads, and broadcasts that arrive after the
                // poll has already handled this one (downloadId is then -1).
                if (id != downloadId) {
                    return;
                }
                downloadId = -1;
                installApk();
                listener.onDownloadFinish();
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
        // onDownloadProgress is called once, right after enqueueing, not on each progress step.
        listener.onDownloadProgress();
    }

    /**
     * 当前下载的进度；没有下载任务或查询不到时返回 null
     */
    public DownLoadBean getDownloadPercentPoJo() {
        // Returns null before any startDown and after the download has been handled.
        if (downloadManager == null || downloadId == -1) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // 100 only once the download manager says the download succeeded; it is installed here
            // when this comes before the completion broadcast, and the broadcast then finds no task
            int percent = total > 0 ? (int) Math.min(99, soFar * 100 / total) : 0;
            // percent above is soFar*100/total, capped at 99. For example, 512 of 1024 bytes gives
            // 50, and an unknown total of -1 or 0 gives 0.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                percent = 100;
                downloadId = -1;
                installApk();
            }
            // The label is fixed. status is the raw DownloadManager status, so callers can tell
            // pending, paused and failed downloads apart.
            return new DownLoadBean("下载中", percent, status, soFar, total);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void unregisterReceiver() {
        // Without a stored context there is nothing to unregister from; the receiver reference is
        // cleared either way.
        if (receiver != null && context != null) {
            try {
                // Unregistering a receiver the system no longer holds throws; the exception is
                // caught and logged.
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        receiver = null;
    }

    /**
     * 安装已下载的 apk；Android 7.0 起通过 TwFileProvider（authority 为 包名.eltator.FileProvider）给出 content uri
     */
    public void installApk() {
        // There is nothing to install before startDown has run.
        if (context == null || apkFile == null) {
            return;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider 的路径格式：content://<authority>/<external-path name>/<相对路径>
            uri = new Uri.Builder().scheme("content")
                    .authority(context.getPackageName() + ".eltator.FileProvider")
                    .appendPath(DOWNLOAD_DIR)
                    .appendPath(apkFile.getName())
                    .build();
        } else {
            uri = Uri.fromFile(apkFile);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // NEW_TASK is needed because an application context starts the activity; the read grant
        // lets the installer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // A missing installer activity or a rejected uri is caught, so a failed install is
            // only logged.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
