/*
 * Builds analytics events with Boom and sends them either one by one or in timed batches. Every
 * event starts from event(), which adds the game and channel ids and, when a session has a uid,
 * the account. Each public method then adds its own fields and calls endEvent to send. Page views
 * wait in intervalActions under lock until a single daemon timer thread, or the caller that fills
 * the batch, flushes them. getDefault creates the one instance lazily, and that first call also
 * initialises Boom.
 */
package com.eltator.gamesdk.logreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.eltator.core.OkHttpRequester;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.landebex.boom.Boom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's analytics reports, sent as events of the Boom log SDK through core.OkHttpRequester to
 * the log service. Each event carries the game, the channel and the logged-in account.
 * onReport sends at once; onIntervalReport (page views) collects the actions and sends them
 * together, INTERVAL_SECONDS after the first one or as soon as MAX_BATCH are waiting.
 */
public class LogReportUtils {

    /** The SDK's log service. */
    public static final String LOG_BASE_URL = "http://sdklogapi.example";
    /**
     * Seconds from the first waiting page view to the timed flush.
     */
    static final long INTERVAL_SECONDS = 30;
    /**
     * Batch size at which the adding caller flushes at once instead of waiting.
     */
    static final int MAX_BATCH = 20;
    private static final String PREFS = "eltator_log_report";

    /**
     * volatile, so the double-checked locking in getDefault never hands out a half-built instance.
     */
    private static volatile LogReportUtils sDefault;

    /**
     * Guards intervalActions and flushScheduled; sending happens outside it.
     */
    private final Object lock = new Object();
    private final List<JSONObject> intervalActions = new ArrayList<>();
    /**
     * True while a timed flush is pending, so a burst of page views schedules one timer, not one
     * per action.
     */
    private boolean flushScheduled;
    /**
     * One daemon thread: timed flushes run one at a time and never keep the process alive.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "LogReportUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private LogReportUtils() {
        // Runs once, since the constructor runs only for the single instance.
        Boom.init(LOG_BASE_URL, new OkHttpRequester());
    }

    public static LogReportUtils getDefault() {
        if (sDefault == null) {
            synchronized (LogReportUtils.class) {
                if (sDefault == null) {
                    sDefault = new LogReportUtils();
                }
            }
        }
        return sDefault;
    }

    /** Sends one event now: the action with the given params (params may be null). */
    public void onReport(String action, JSONObject params) {
        // Each param value is put through optString, so numbers and nested objects go out as their
        // string form.
        Boom boom = event("report").put("action", action);
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                boom.put(key, params.optString(key));
            }
        }
        boom.endEvent();
    }

    public void onIntervalReport(String action) {
        onIntervalReport(action, null);
    }

    /** Keeps the action for the next batch of page views. */
    public void onIntervalReport(String action, JSONObject params) {
        JSONObject item = new JSONObject();
        try {
            item.put("action", action);
            // Seconds since the epoch, taken when the action is added, not when the batch is sent.
            item.put("time", System.currentTimeMillis() / 1000);
            if (params != null) {
                item.put("params", params);
            }
        } catch (JSONException e) {
            // An item that cannot be built is dropped without a report.
            return;
        }
        boolean flushNow = false;
        synchronized (lock) {
            intervalActions.add(item);
            // Example: with 19 waiting, the 20th makes the size 20 and this caller flushes. The
            // pending timer is not cancelled; it later flushes whatever arrived since, which can
            // be sooner than 30 seconds after those actions.
            if (intervalActions.size() >= MAX_BATCH) {
                flushNow = true;
            } else if (!flushScheduled) {
                flushScheduled = true;
                timer.schedule(new Runnable() {
                    @Override
                    public void run() {
                        flushIntervalReports();
                    }
                }, INTERVAL_SECONDS, TimeUnit.SECONDS);
            }
        }
        // Called after leaving the lock, so the send never holds it.
        if (flushNow) {
            flushIntervalReports();
        }
    }

    /** Sends the waiting page views as one event (the list as JSON in "data"). */
    void flushIntervalReports() {
        JSONArray batch = new JSONArray();
        synchronized (lock) {
            // Cleared first, even when nothing waits, so the next action schedules a fresh timer.
            flushScheduled = false;
            if (intervalActions.isEmpty()) {
                return;
            }
            for (JSONObject item : intervalActions) {
                batch.put(item);
            }
            // Copied and cleared under the lock, so actions added during the send go to the next
            // batch.
            intervalActions.clear();
        }
        event("interval_report").put("data", batch.toString()).endEvent();
    }

    /** type: 1 login, 4 Alipay cancelled, 5 Alipay failed. */
    public void onLoginErrorReport(int type, int code, String msg, String url, String data) {
        event("login_error").status(false).message(msg)
                .put("type", String.valueOf(type))
                .put("code", String.valueOf(code))
                .put("url", url)
                .put("data", data)
                .endEvent();
    }

    public void onLoginResult(String uname, String uid) {
        event("login_result").put("login_uname", uname).put("login_uid", uid).endEvent();
    }

    /** Reports the account's return once a day (the last day is kept in the SDK's preferences). */
    public void onRetainedReport(String uname, String uid) {
        // The device's local day as eight digits, so the once-a-day rule follows the device clock
        // and time zone.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        Context context = TwBaseInfo.gContext;
        // Without a context nothing is recorded, so every call reports.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // One record per uid, so each account on the device is reported at most once a day.
            String key = "retained_" + uid;
            if (today.equals(prefs.getString(key, ""))) {
                return;
            }
            // Marked before the event is sent, so a second call the same day returns early.
            prefs.edit().putString(key, today).apply();
        }
        event("retained").put("login_uname", uname).put("login_uid", uid).put("day", today).endEvent();
    }

    public void onRegisterReport(String uname, String uid) {
        event("register").put("login_uname", uname).put("login_uid", uid).endEvent();
    }

    public void onRegisterErrorReport(int code, String msg) {
        event("register_error").status(false).message(msg).put("code", String.valueOf(code)).endEvent();
    }

    public void onOrderReport(TWPayParams payParams) {
        order(event("order"), payParams).endEvent();
    }

    public void onPayReport(TWPayParams payParams, String channel, boolean success) {
        order(event("pay"), payParams).status(success).put("pay_channel", channel).endEvent();
    }

    /** Reports the emulator the SDK found (TwBaseInfo.gDes). */
    public void simulationReport() {
        event("simulator").put("des", TwBaseInfo.gDes).endEvent();
    }

    private static Boom order(Boom boom, TWPayParams payParams) {
        // With no pay params the event carries only the common fields.
        if (payParams == null) {
            return boom;
        }
        // price is sent as its string form, like every other field.
        return boom.put("order_id", payParams.getOrderID())
                .put("product_id", payParams.getProductId())
                .put("product_name", payParams.getProductName())
                .put("price", String.valueOf(payParams.getPrice()))
                .put("server_id", payParams.getServerId())
                .put("role_id", payParams.getRoleId());
    }

    /** A new event with the game, channel and logged-in account filled in. */
    private static Boom event(String name) {
        Boom boom = Boom.create(name)
                .put("game_id", TwBaseInfo.gAppId)
                .put("channel_id", TwBaseInfo.gChannelId);
        // Account fields are added only when a session has a non-empty uid; before login, events
        // carry just game and channel.
        if (TwBaseInfo.gSessionObj != null && !TextUtils.isEmpty(TwBaseInfo.gSessionObj.getUid())) {
            boom.put("uid", TwBaseInfo.gSessionObj.getUid()).put("uname", TwBaseInfo.gSessionObj.getUname());
        }
        return boom;
    }
}
