/*
 * Turns a raw HTTP response string into a typed BaseDataV2 result and routes it to the subclass's
 * onNext or onError. onSucceed parses the text with the Type given at construction. A null result
 * or a parse exception goes through onInnerError, and so does a transport failure reaching
 * onFailure. onInnerError first reports a net_analysis_error event through Boom and then calls
 * onError. A nonzero business error code does not stop delivery: the global listener is told first
 * and onNext still runs.
 */
package com.eltator.gamesdk.net.http;

import android.os.Environment;

import com.landebex.boom.Boom;
import com.eltator.gamesdk.base.dialog.TwLoadingDialog;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.utils.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

public abstract class BaseCallback<T extends BaseDataV2> extends CommomCallBack {
    /**
     * Full type handed to JsonUtils.fromJson; passing it in explicitly lets the parsed object keep
     * T's concrete type, which erasure would otherwise lose.
     */
    public final Type mType;

    public BaseCallback(Type type) {
        mType = type;
    }

    protected abstract void onNext(T data);

    protected abstract void onError(int code, String error, String url, String params);

    /**
     * Captures the complete stack trace, as printStackTrace would print it, into one string so it
     * can travel as the error message.
     */
    public static String getExceptionText(Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        return writer.toString();
    }

    private void onInnerError(int errorCode, String errorMessage, String errorData, String url, String params) {
        Boom.create("net_analysis_error").message(errorMessage).put("parameters", params).put("data", errorData).status(false).put("url", url).endEvent();
        onError(errorCode, errorMessage, url, params);

    }

    public Type getType() {
        return mType;
    }

    @Override
    public void onSucceed(final String result, final String url, TwHttpRequest twHttpRequest) {
        try {
            T t = JsonUtils.fromJson(result, mType);
            TwLoadingDialog.cancelDialogForLoading();
            if (t != null) {

               // The listener lives on the TwHttpUtils singleton; with none registered, a nonzero
               // code only reaches onNext, so subclasses must check getErrorCode themselves.
               if (t.getErrorCode() != 0 && TwHttpUtils.getInstance().getOnBusinessErrorCodeListener() != null) {
                TwHttpUtils.getInstance().getOnBusinessErrorCodeListener().onErrorCodeNotice(t.getErrorCode(), t.getErrorMessage());
             }
                onNext(t);
                return;

            } else {
                // A null result is reported with code -306, the same code the exception path uses,
                // and the raw body is attached as event data.
                String errorMessage = "数据解析失败, url = " + url;
                int errorCode = -306;
                onInnerError(errorCode, errorMessage, result, url, twHttpRequest.mParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errorMessage = "数据解析失败, " + getExceptionText(e);
            int errorCode = -306;
            onInnerError(errorCode, errorMessage, result, url, twHttpRequest.mParameters);
        }
        return;
    }

    private void saveErrorLog(String result, String url, String parameters) {
        try {
            FileOutputStream bos = null;
            File dir = null;
            File file = null;

            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/twSDKDemo");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/twSDKDemo/" + sdf.format(System.currentTimeMillis()) + ".txt";
            file = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            bos = new FileOutputStream(file);
            bos.write(result.getBytes(StandardCharsets.UTF_8));
            bos.write("\n".getBytes(StandardCharsets.UTF_8));
            bos.write(url.getBytes(StandardCharsets.UTF_8));
            bos.write("\n".getBytes(StandardCharsets.UTF_8));
            bos.write(parameters.getBytes(StandardCharsets.UTF_8));
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // Transport failures have no body, URL or parameters here, so empty strings are reported
        // in their place.
        onInnerError(errorCode, errorMessage, "", "", "");
    }

}
