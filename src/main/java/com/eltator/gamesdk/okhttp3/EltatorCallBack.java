/*
 * Turns OkHttp results into Messages on a main-thread Handler, so the abstract callbacks run on
 * the main thread. arg1 carries the outcome: 1 for a body string, 0 for a transport failure, 301
 * for a missing body, 303 for a read error, otherwise the HTTP status.
 */
package com.eltator.gamesdk.okhttp3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.eltator.gamesdk.utils.LogUtil;

import java.io.IOException;

public abstract class EltatorCallBack implements Callback {
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any status but 1 calls both onFail overloads; onFailShowOnUi is skipped only for 301
            // and 303, so transport failures (0) and HTTP errors reach it.
            if (msg.arg1 == 1) {
                onResponse((String) msg.obj);
            } else {
                onFail(new Exception((String) msg.obj));
                onFail(new Exception((String) msg.obj), msg.arg1);
                if (msg.arg1 != 301 && msg.arg1 != 303) {
                    onFailShowOnUi(new Exception((String) msg.obj), msg.arg1);
                }
            }
        }
    };

    @MainThread
    public abstract void onResponse(String result);

    @MainThread
    public abstract void onFail(Exception e);

    @MainThread
    public abstract void onFail(Exception e, int status_code);

    @MainThread
    //code不为301、303时的提示回调
    public abstract void onFailShowOnUi(Exception e, int status_code);

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        Message msg = Message.obtain();
        msg.obj = e.getMessage();
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {

        Message msg = Message.obtain();
        try {
            if (response.code() == 200) {
                // isSuccessful is true for 200, so this branch is taken only for a null body.
                if (response.body() == null || !response.isSuccessful()) {
                    msg.arg1 = 301;
                    msg.obj = "response.body 异常";
                } else {
                    msg.obj = response.body().string();
                    msg.arg1 = 1;
                }
            } else {
                // HostAddress is set by the network interceptor in OkHttpManger; when absent the
                // default text is shown.
                String hostAddress = response.header("HostAddress", "HostAddress is null");
                if (response == null || response.body() == null) {
                    msg.obj = "网络异常";
                } else {
                    msg.obj = "HostAddress:" + hostAddress + "\n" + "Message:" + response.message();
                }
                msg.arg1 = response.code();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(e.getMessage());
            msg.obj = e.getMessage();
            msg.arg1 = 303;
        }
        handler.sendMessage(msg);
    }
}
