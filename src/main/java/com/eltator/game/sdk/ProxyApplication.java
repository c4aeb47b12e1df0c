/*
 * Stands in as the process's Application and hands control to a real Application whose class name
 * comes from the manifest meta-data key "app_name". In attachBaseContext it reads that name,
 * installs a crash handler and runs DexLoader. On onCreate, or on an earlier createPackageContext
 * call, bindRealApplication creates the real instance by reflection, attaches it to the same base
 * context and rewrites the framework fields that point at the proxy. The fields app_name, delegate
 * and isBindReal carry this state between calls, and binding runs under a static lock.
 */
package com.eltator.game.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.dynamicloader.loader.DexLoader;
import com.zeda.crash.CrashConfig;
import com.zeda.crash.HandleExceptionCallback;
import com.zeda.crash.ZDCrash;
import com.zeda.crash.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * apk静态代理applicaiton类
 */

public class ProxyApplication extends Application {

    /**
     * The real Application, assigned during binding. It is null until Class.forName and
     * newInstance succeed, and createPackageContext returns it as it stands.
     */
    Application delegate;
    /**
     * Set true only as the last step of a successful binding. A failure at any earlier step leaves
     * it false, so the next call starts again and builds a new delegate instance.
     */
    volatile boolean isBindReal;
    private static final Object lock = new Object();
    /**
     * Stays null when the meta-data key is missing, and then every override here falls back to the
     * plain Application behaviour.
     */
    private String app_name;
    private String TAG = getClass().getSimpleName();

    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {

        if (TextUtils.isEmpty(app_name)) {
            return super.createPackageContext(packageName, flags);
        }
        // Binding can happen here, before onCreate. Errors are printed and not rethrown, so the
        // caller may get null.
        try {
            bindRealApplication();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delegate;
    }

    @Override
    public String getPackageName() {

        // This returns an empty name only once app_name is set. getMetaData runs while app_name is
        // still null, so its own getPackageName call still gets the real name from super.
        if (!TextUtils.isEmpty(app_name)) {
            return "";
        }
        return super.getPackageName();
    }

    @Override
    public void onCreate() {
        // The proxy's own onCreate finishes before the delegate is created and before
        // delegate.onCreate runs.
        super.onCreate();
        try {
            bindRealApplication();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取在AndroidManifest.xml里面配置的真正的applicaiton
     */
    private void getMetaData() {
        // Any failure, such as no meta-data or a failed lookup, is printed and leaves app_name
        // unchanged.
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null && metaData.containsKey("app_name")) {
                app_name = metaData.getString("app_name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a config whose callback prints the throwable, records the app version code in a
     * cache file named "crash", then ends the process. The other builder values are passed through
     * as given.
     */
    public static void initCrashHandler(final Context context) {
        CrashConfig crashConfig = new CrashConfig.Builder()
                .showLog(true)
                .setExceptionCallback(new HandleExceptionCallback() {
                    @Override
                    public void onHandleException(Throwable throwable) {
                        throwable.printStackTrace();
                        try {
                            File file = new File(context.getCacheDir(), "crash");
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // Mode "rw" writes from offset 0 without truncating, so the first four
                            // bytes always hold the version code from the latest crash.
                            RandomAccessFile randomAccessFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
                            randomAccessFile.writeInt(CommonUtils.getVersionCode(context));
                            randomAccessFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The process exits even when writing the file threw an IOException.
                        System.exit(0);
                    }
                })
                .setSleepSecond(3)
                .setPlatform(1)
                .setSdkVersion("xx")
                .build();
        ZDCrash.getInstance().init(context, crashConfig);
    }


    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached first because getPackageManager needs it. After that
        // come the meta-data, the crash handler, and then DexLoader. Its int result is only
        // logged.
        super.attachBaseContext(base);
        getMetaData();
        initCrashHandler(base);
        int load = DexLoader.loadDexs(this);
        Log.i(TAG, "application attachBaseContext," + load);
    }

    @SuppressWarnings("unchecked")
    private void bindRealApplication() throws Exception {
        // The lock is static, so binding from onCreate and from createPackageContext never
        // overlaps.
        synchronized (lock) {
            if (isBindReal) {
                return;
            }
            if (TextUtils.isEmpty(app_name)) {
                return;
            }
            Context baseContext = getBaseContext();
            Class<?> delegateClass = Class.forName(app_name);
            delegate = (Application) delegateClass.newInstance();
            //调用attach方法
            Method attach = Application.class.getDeclaredMethod("attach", Context.class);
            attach.setAccessible(true);
            attach.invoke(delegate, baseContext);

            //将ContextImpl 的 mOuterContext 改为Application的实例
            Class<?> ContextImplClass = Class.forName("android.app.ContextImpl");
            Field mOuterContextField = ContextImplClass.getDeclaredField("mOuterContext");
            mOuterContextField.setAccessible(true);
            // Makes the base context report the delegate, not the proxy, as its outer context.
            mOuterContextField.set(baseContext, delegate);

            //取出mMainThread
            Field mMainThreadField = ContextImplClass.getDeclaredField("mMainThread");
            mMainThreadField.setAccessible(true);
            Object mMainThread = mMainThreadField.get(baseContext);

            Class<?> ActivityThreadClass = Class.forName("android.app.ActivityThread");

            // 将 ActivityThread 的成员变量 mInitialApplication 改为真正的application
            Field mInitailApplicationField = ActivityThreadClass.getDeclaredField("mInitialApplication");
            mInitailApplicationField.setAccessible(true);
            // The activity thread's initial application is pointed at the delegate.
            mInitailApplicationField.set(mMainThread, delegate);

            // 从 allApplications 中移除代理application, 加入真正的application
            Field mAllApplicationsField = ActivityThreadClass.getDeclaredField("mAllApplications");
            mAllApplicationsField.setAccessible(true);
            ArrayList<Application> mAllApplications = (ArrayList<Application>) mAllApplicationsField.get(mMainThread);
            // The proxy is swapped for the delegate in the thread's list of applications.
            mAllApplications.remove(this);
            mAllApplications.add(delegate);

            // mPackageInfo 到 mApplication
            Field mPackageInfoField = ContextImplClass.getDeclaredField("mPackageInfo");
            mPackageInfoField.setAccessible(true);
            Object mPackageInfo = mPackageInfoField.get(baseContext);
            Class<?> LoadedApkClass = Class.forName("android.app.LoadedApk");
            // 修改LoadedApk的mApplication
            Field mApplicationField = LoadedApkClass.getDeclaredField("mApplication");
            mApplicationField.setAccessible(true);
            // LoadedApk's cached application is replaced as well.
            mApplicationField.set(mPackageInfo, delegate);
            //修改className字段
            Field mApplicationInfoField = LoadedApkClass.getDeclaredField("mApplicationInfo");
            mApplicationInfoField.setAccessible(true);
            ApplicationInfo mApplicationInfo = (ApplicationInfo) mApplicationInfoField.get(mPackageInfo);
            // The recorded class name is changed to the real class, so the package info names the
            // delegate.
            mApplicationInfo.className = app_name;
            // delegate.onCreate runs only after every reference points to the delegate.
            delegate.onCreate();
            isBindReal = true;
        }

    }
}
