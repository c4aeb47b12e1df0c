/*
 * The two base URLs are fixed, while XIEYIHTML is a mutable static that starts empty. The backup
 * domains live in one static field. setBackupDomainUrlBean replaces it on every call, and
 * getUrlList reads it per request host. Until setBackupDomainUrlBean has stored a bean, or after a
 * null with nothing saved, getUrlList returns an empty list.
 */
package com.eltator.gamesdk.net.service;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.gamesdk.net.model.BackupDomainUrlBean;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's addresses: the do-API (BASE_URL, DATAS_URL), the privacy page (XIEYIHTML, from
 * init) and the backup domains that DomainSwitchInterceptor tries when a host fails.
 */
public class BaseService {
    public static final String BASE_URL = "https://sdkapi.gamehost.example/sdk/api";
    public static final String DATAS_URL = "https://sdkapi.gamehost.example/sdk/data";
    public static String XIEYIHTML = "";

    private static BackupDomainUrlBean backupDomainUrlBean;

    /**
     * Keeps the backup domains of the domain answer; with no answer (null), those saved by the
     * last good answer under "localDomaintag".
     */
    public static void setBackupDomainUrlBean(Context context, BackupDomainUrlBean bean) {
        // Falls back to the saved JSON only when the answer is null and a context is given. A
        // saved string that fails to parse leaves bean null.
        if (bean == null && context != null) {
            String saved = (String) SPUtils.get(context, "localDomaintag", "");
            if (!TextUtils.isEmpty(saved)) {
                try {
                    bean = JsonUtils.fromJson(saved, BackupDomainUrlBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Assigned even when null, which drops any domains stored earlier.
        backupDomainUrlBean = bean;
    }

    /**
     * The backup base URLs for the host of requestUrl, in the order to try; empty when none.
     */
    public static List<String> getUrlList(String requestUrl) {
        List<String> urls = new ArrayList<String>();
        if (backupDomainUrlBean == null || backupDomainUrlBean.getData() == null) {
            return urls;
        }
        String host;
        try {
            // Only the host is matched, so scheme, port and path are ignored; a malformed
            // requestUrl gives the empty list.
            host = new URL(requestUrl).getHost();
        } catch (Exception e) {
            return urls;
        }
        for (BackupDomainUrlBean.Domain domain : backupDomainUrlBean.getData()) {
            // Every entry for the host adds its URLs in order, and duplicates are kept. Example:
            // two entries for host h listing [a] and [b, c] give [a, b, c].
            if (domain != null && host.equals(domain.getHost()) && domain.getUrls() != null) {
                urls.addAll(domain.getUrls());
            }
        }
        return urls;
    }
}
