/*
 * Static helpers shared by the SDK's pages. Resource ids are looked up by type and name in the
 * host app's package, either on a given context or on TwBaseInfo.gContext. Screen sizes come from
 * the resources' display metrics, or from the default display for the real width. The saved
 * account is read and written as strings in one private preferences file, and an older account
 * list stored as JSON is parsed with Gson.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Resources by name, screen sizes and the saved-account preferences.
 */
public class TwUtils {

    /** Preferences file of the saved account (eltator_account, eltator_password, eltator_info). */
    private static final String USER_PREFS = "eltator_user";

    /**
     * A '1' followed by exactly ten digits, eleven characters in total.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * The id of the resource of this type and name in the host's package, or 0 when it is absent.
     */
    public static int addRInfo(Context context, String type, String name) {
        // getIdentifier takes name, type and package in that order, so the arguments are reordered
        // from this method's type, name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * As addRInfo(Context, ...), on the game's context.
     */
    public static int addRInfo(String type, String name) {
        // gContext must already be set, because the overload dereferences the context it is given.
        return addRInfo(TwBaseInfo.gContext, type, name);
    }

    public static int dip2px(Context context, int dp) {
        return DisplayUtil.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * The full display width, system bars included.
     */
    public static int getRealScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point.x;
    }

    public static String getStringKeyForValue(Context context, String key) {
        // A key that is absent reads as the empty string.
        return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Saves the value under key; a null value removes the key.
     */
    public static void setSharePreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply writes to disk in the background; a read right after it already sees the new value
        // in memory.
        editor.apply();
    }

    /**
     * The accounts of the old saved-account list (a JSON array of {u, p, s}).
     */
    public static List<LoginInfo> getLoginInfo(Context context, String json) {
        // The anonymous TypeToken subclass keeps the generic List<LoginInfo> type, so Gson builds
        // LoginInfo objects rather than maps.
        return new Gson().fromJson(json, new TypeToken<List<LoginInfo>>() {
        }.getType());
    }

    /**
     * "13812345678" gives "138****5678"; a number shorter than 7 digits comes back as it is.
     */
    public static String hideNumberForPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 7) {
            return phone;
        }
        // Keeps the first three and last four characters. With exactly seven characters nothing is
        // hidden: 1234567 gives 123****4567.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean isMobileNumber(String number) {
        // The empty check runs first, so a null number returns false without reaching the matcher.
        return !TextUtils.isEmpty(number) && MOBILE.matcher(number).matches();
    }
}
