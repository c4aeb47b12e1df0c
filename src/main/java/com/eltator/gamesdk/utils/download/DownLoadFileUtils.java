/*
 * Downloads one URL to a file with OkHttp on the calling thread and reports through a four-method
 * callback. Each run ends in one of three terminal calls: success after the body is fully written,
 * failure on a bad response or an exception (the target is deleted), or cancel when the thread is
 * interrupted during the copy. downLoading is called after every buffer written, with the bytes so
 * far and the reported length.
 */
package com.eltator.gamesdk.utils.download;

import com.eltator.gamesdk.okhttp3.SSLSocketClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载：GET url 写入目标文件。同步执行，调用方需在子线程中调用。
 */
public class DownLoadFileUtils {

    public interface DownLoadFileCallBack {

        void downLoadSuccess();

        void downLoading(int currentPos, int endPos);

        void downLoadFail();

        void downLoadCancel();
    }

    public void startDownload(String url, File target, DownLoadFileCallBack callBack) {
        // A new client is built for each download, with an 8-second connect timeout and a
        // 30-second read timeout; its TLS setup comes from SSLSocketClient.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(8000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .sslSocketFactory(new SSLSocketClient().getSSLSocketFactory())
                .hostnameVerifier(new SSLSocketClient().getHostnameVerifier())
                .build();
        Response response = null;
        try {
            response = client.newCall(new Request.Builder().url(url).get().build()).execute();
            // A non-2xx status or a missing body reports failure before the target file is
            // created.
            if (!response.isSuccessful() || response.body() == null) {
                callBack.downLoadFail();
                return;
            }
            // contentLength is -1 when the response gives no length, and endPos passes that value
            // on to downLoading.
            int endPos = (int) response.body().contentLength();
            int currentPos = 0;
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // Interruption is checked once per 8 KB read, so a cancel takes effect after
                    // the next read returns; the partial file is removed before downLoadCancel.
                    if (Thread.currentThread().isInterrupted()) {
                        out.close();
                        target.delete();
                        callBack.downLoadCancel();
                        return;
                    }
                    out.write(buffer, 0, len);
                    currentPos += len;
                    callBack.downLoading(currentPos, endPos);
                }
                out.flush();
            } finally {
                // Runs on every path, including the cancel return; a second close of a
                // FileOutputStream has no effect.
                out.close();
            }
            callBack.downLoadSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            // The partial file is deleted before failure is reported.
            target.delete();
            callBack.downLoadFail();
        } finally {
            if (response != null) {
                // Closing the response releases the connection whether the download succeeded,
                // failed or was cancelled.
                response.close();
            }
        }
    }
}
