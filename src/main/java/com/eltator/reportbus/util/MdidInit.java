/*
 * Initialises the MSA identifier library for the given application.
 */
package com.eltator.reportbus.util;

import android.app.Application;
import android.os.Build;

import com.bun.miitmdid.core.JLibrary;
import com.eltator.gamesdk.utils.TwLogUtils;

/**
 * oaid SDK 初始化
 * */
@Deprecated
public class MdidInit {

    public static void InitEntry(Application context){

        // 仅在 Android Q 及以上初始化
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            try {
                JLibrary.InitEntry(context);
            }catch (Exception e){
                // An Exception from the library is only logged by its message, so the caller
                // carries on.
                TwLogUtils.e(e.getMessage());
            }
        }
    }
}
