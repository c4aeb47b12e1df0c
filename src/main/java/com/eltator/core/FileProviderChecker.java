/*
 * Checks at run time that the package's file provider entry matches what the SDK expects, logging
 * an error for each mismatch instead of failing. checkProvider looks up the provider registered
 * under the TwFileProvider class name. It compares the provider's paths resource, class name,
 * authority and its exported and grantUriPermissions flags with fixed values, then calls
 * checkPathsXml to compare the paths XML token by token. An exception during the lookup, such as
 * an unregistered provider, is caught and logged, and the end of the check is logged in every
 * case.
 */
package com.eltator.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;

import com.eltator.gamesdk.service.TwFileProvider;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : provider检查
 */
public class FileProviderChecker {
    private static final String TAG = "eltator";

    /**
     * Only writes the item and value to the error log; the context and print arguments do not
     * change what it does.
     */
    public static void reportError(Context context, String proitem, String proval, boolean print) {
        Log.e(TAG, "资源文件监测到错误:" + proitem+"("+proval+")");
    }

    public static void checkProvider(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        ComponentName componentName = new ComponentName(pkg, TwFileProvider.class.getName());
        try {
            // The provider is fetched twice, first with flags 0 for the attributes and then with
            // GET_META_DATA, because metaData is filled only when that flag is passed.
            ProviderInfo provider = pm.getProviderInfo(componentName, 0);

            //provider名称
            String pname = provider.name;
            //authorities
            String authority = provider.authority;
            //exported
            boolean exported = provider.exported;
            boolean grantUriPermissions = provider.grantUriPermissions;

            //resource文件
            ProviderInfo resourceProvider = pm.getProviderInfo(componentName, PackageManager.GET_META_DATA);
            Bundle bundle = resourceProvider.metaData;
            // With no meta-data at all, both resource checks are skipped without a report.
            if(bundle != null){
                //资源文件安全性检测
                int result = TwUtils.addRInfo(context, "xml", "eltator_paths");
                // addRInfo returning 0 is taken to mean the XML resource is absent.
                if(result == 0){
                    reportError(context, "xml文件被删除", "xml/eltator_path.xml文件被删除，请恢复", true);
                }
                // getInt returns 0 for a missing key, so a missing key is reported unless the
                // resource id is also 0.
                int pathsMetaId = bundle.getInt("android.support.FILE_PROVIDER_PATHS");
                if(pathsMetaId != result){
                    reportError(context, "属性被更改", "android.support.FILE_PROVIDER_PATHS或其值被更改，请恢复", true);
                }
            }

            if (!pname.equals("com.eltator.gamesdk.service.TwFileProvider")) {
                reportError(context, "provide尚未注册", "provider全路径未在Manifest.xml注册", true);
            }

            // Expected authority is the package name plus ".eltator.FileProvider", for example
            // "com.example.game.eltator.FileProvider".
            if (!authority.equals(context.getPackageName() +".eltator.FileProvider")) {
                Log.e(TAG, authority);
                reportError(context, "FileProvider配置错误", "FileProvider的authority值错误，应为provider的authority", true);
            }

            // Expected values are not exported and URI permissions granted; each wrong value is
            // reported on its own.
            if (exported) {
                reportError(context, "exported值错误", "FileProvider的exported值应为false", true);
            }

            if (!grantUriPermissions) {
                reportError(context, "grantUriPermissions值错误", "FileProvider的grantUriPermissions值应为true", true);
            }

            //检测资源文件
            checkPathsXml(context);
        }catch (Exception e){
            // Any exception ends the check early and skips the remaining checks, including
            // checkPathsXml.
            e.printStackTrace();
            Log.e(TAG, "Provider注册信息有误，请按照文档要求进行注册");
        }
        Log.e(TAG, "Provider 检测结束");
    }



    /**
     * Walks eltator_paths.xml and compares what it reads, in order, with a fixed expected list.
     * Parse errors are reported as a changed file.
     */
    public static void checkPathsXml(Context context) {
        // Expected tokens, in the order the parser loop below appends them.
        List<String> dependence = new ArrayList<>();
        dependence.add("resource"); //0
        dependence.add("paths"); //1
        dependence.add("external-path"); //2
        dependence.add("name"); //3
        dependence.add("TwDownload"); //4
        dependence.add("path"); //5
        dependence.add("TwDownload/"); //6

        List<String> list = new ArrayList<>();
        Resources resources = context.getResources();
        int xmlId = TwUtils.addRInfo(context, "xml", "eltator_paths");
        // Called outside the try, so a failure here goes to the caller; from checkProvider it
        // lands in that method's catch.
        XmlResourceParser xmlResourceParser = resources.getXml(xmlId);

        try {

            //获得事件类型
            int eventType = xmlResourceParser.getEventType();
            // Each start tag appends its name. An external-path tag also appends four attribute
            // tokens, reading the names by index 0 and 1, so the order of attributes in the file
            // matters.
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType){
                    case XmlResourceParser.START_DOCUMENT:
                        //文档开始事件,可以进行数据初始化处理
                        Log.i(TAG,"xml解析开始");
                        break;
                    case XmlResourceParser.START_TAG:
                        //开始元素事件
                        Log.i(TAG,"当前标签为："+xmlResourceParser.getName());
                        list.add(xmlResourceParser.getName());
                        // 获取每个属性名和属性值
                        if (xmlResourceParser.getName().equals("external-path")){
                            list.add(xmlResourceParser.getAttributeName(0));//name
                            list.add(xmlResourceParser.getAttributeValue(0));
                            list.add(xmlResourceParser.getAttributeName(1)); //path
                            // The path value is read by attribute name, while the first value is
                            // read by index.
                            list.add(xmlResourceParser.getAttributeValue(null, "path"));
                        }
                        break;
                }
                //获得下一个事件类型
                eventType = xmlResourceParser.next();
            }
            // A length mismatch gives one report; otherwise the first differing token gives one
            // report and stops the loop. For example, a second external-path tag makes the list 12
            // long instead of 7.
            if (dependence.size() == list.size()) {
                for (int i=0;i < list.size();i++) {
                    if (!list.get(i).equals(dependence.get(i))) {
                        reportError(context, "xml文件被更改1", "xml/eltator_paths.xml文件被更改", true);
                        break;
                    }
                }
            } else {
                reportError(context, "xml文件被更改1", "xml/eltator_paths.xml文件被更改", true);
            }
        } catch (Exception e) {
            // The exception text is appended to the report.
            reportError(context, "xml文件被更改2", "xml/eltator_paths.xml文件被更改 "+e.toString(), true);
        }
    }
}
