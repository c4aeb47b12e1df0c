/*
 * Fetches the device's OAID, VAID and AAID through the MSA SDK on a dedicated HandlerThread and
 * passes them to an IMdidObserver. When the thread runs, onLooperPrepared creates a handler on its
 * looper and posts a search message. That message starts a 100 ms tick and calls getDeviceIds. The
 * SDK answers through OnSupport, which stops the ticks and quits the thread. If the ticks pass
 * 2000 ms first, the observer receives three empty strings.
 */
package com.eltator.reportbus.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.eltator.reportbus.async.observer.IMdidObserver;

@Deprecated
public class MdidObserver extends HandlerThread implements IIdentifierListener {

    private IMdidObserver observer;

    private Context context;

    private Handler handler;

    /**
     * Timeout budget in milliseconds. TIME_COUNT grows by TIME_COUNT_UNIT on each tick until it
     * passes TIME_LIMIT.
     */
    private final long TIME_LIMIT = 2000;
    private long TIME_COUNT = 0;
    private long TIME_COUNT_UNIT = 100;

    /**
     * Set when the search starts and used only to log how long init and the callback took.
     */
    private long searchStartTime = 0;

    private final int MSG_TIME_COUNT = 0x100;
    private final int MSG_MDID_SEARCH = 0x101;

    public MdidObserver(Context context, IMdidObserver iMdidObserver) {
        super("MDID_THREAD");
        this.context = context;
        this.observer = iMdidObserver;
    }

    private int CallFromReflect(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    /**
     * 直接调用方法
     * */
    private int DirectCall(Context context) {
        return new MdidSdk().InitSdk(context, this);
    }


    /**
     * After the handler is nulled, later sendMessage calls and repeated calls here skip their
     * work, so no tick outlives the result.
     */
    private void removeMessages(){
        if(null != handler) {
            // 清除所有消息
            handler.removeCallbacksAndMessages(null);
            handler = null;
            // 结束线程
            quit();
            Log.d("eltator","MdidObserver thread quit");
        }
    }

    private void sendMessage(int type, long time){
        if(null != handler) {
            // 发送延时消息
            handler.sendEmptyMessageDelayed(type,time);
        }
    }

    @Override
    public void OnSupport(boolean support, IdSupplier idSupplier) {

        // 停止所有消息响应
        removeMessages();

        if(support && (null !=  idSupplier)){
            String oaid = idSupplier.getOAID();
            String vaid = idSupplier.getVAID();
            String aaid = idSupplier.getAAID();
            StringBuilder sb = new StringBuilder();
            sb.append("support: ").append(support ? "true" : "false").append("\n");
            sb.append("p1: ").append(oaid).append("\n");
            sb.append("p2: ").append(vaid).append("\n");
            sb.append("p3: ").append(aaid).append("\n");
            Logger.d("MdidObserver idstext value: " + sb.toString());
            if(null != observer) {
                observer.MdidValid(oaid, vaid, aaid);
                Log.d("eltator", "MdidObserver search offset: " + (System.currentTimeMillis() - searchStartTime));
            }

        }else {
            if(null != observer) {
                // Reached both when the SDK reports no support and on timeout, where
                // OnSupport(true, null) lands here because the supplier is null. The observer is
                // then cleared, so it hears from this branch only once.
                observer.MdidValid("", "", "");
                observer = null;
            }
        }
    }

    public void getDeviceIds(){
        Log.d("eltator","MdidObserver getDeviceIds");
        // 开始时间
        searchStartTime = System.currentTimeMillis();
        // Uses the helper entry on API level P and above and the direct MdidSdk call below it.
        // Return codes not listed below leave the result to the callback or to the timeout.
        int code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                CallFromReflect(context) : DirectCall(context);
        long offset = System.currentTimeMillis() - searchStartTime;
        Log.d("eltator","MdidObserver return value: " + String.valueOf(code) + ", init offset :" + offset);
        // 这些返回码直接按不支持回调
        switch (code) {
            case 1008612:
            case 1008613:
            case 1008611:
            case 1008615:
                OnSupport(false, null);
                break;
        }
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        Log.d("eltator","MdidObserver thread onLooperPrepared");

        if(null == handler) {

            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_TIME_COUNT: {
                            // With 100 ms ticks, the count reaches 2000 on the 20th tick, which is
                            // not over the limit. The 21st tick, about 2.1 s after the search
                            // began, makes it 2100 and triggers the timeout.
                            TIME_COUNT += TIME_COUNT_UNIT;
                            if (TIME_COUNT > TIME_LIMIT) {
                                OnSupport(true, null);
                            } else {
                                // 发送延时消息
                                MdidObserver.this.sendMessage(MSG_TIME_COUNT, TIME_COUNT_UNIT);
                            }
                            break;
                        }
                        case MSG_MDID_SEARCH: {
                            // 发送延时消息
                            MdidObserver.this.sendMessage(MSG_TIME_COUNT, TIME_COUNT_UNIT);
                            // 开始查找
                            getDeviceIds();
                            break;
                        }
                    }
                }
            };

            // 发送查找mdid消息
            sendMessage(MSG_MDID_SEARCH, 0);
        }
    }
}
