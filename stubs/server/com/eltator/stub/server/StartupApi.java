package com.eltator.stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Start-up routes of the stand-in server (BusinessService's v2022 calls): init-before, backup
 * domains, init, login switch, version check, the install / simulator / role / box reports and
 * the announcement pop-ups, plus the agreement and notice pages they link to. Each refuses a
 * request for another game than the server's.
 */
public final class StartupApi {
    static final String WEB = "https://www.gamesdk.example";
    private static volatile int latestVersionCode = 508;
    private static volatile String latestVersionName = "5.0.8";
    private static final List<Map<String, String>> ROLES = new CopyOnWriteArrayList<Map<String, String>>();
    private static volatile String movingHost;
    private static volatile String movingBackupUrl;
    private static final List<String> INSTALLS = new CopyOnWriteArrayList<String>();
    private static final Map<String, Object> UI_CONFIG = new java.util.concurrent.ConcurrentHashMap<String, Object>();
    private static volatile int loginPlatform = 1;
    private static volatile boolean noUiConfig;

    private StartupApi() {
    }

    static void register() {
        StubServer.route("/v2022/init/before", StartupApi::initBefore);
        StubServer.route("/v2022/init/domain", StartupApi::domain);
        StubServer.route("/v2022/init/config", StartupApi::initConfig);
        StubServer.route("/v2022/ly/login_switch", r -> answer(r, map("platform", loginPlatform)));
        StubServer.route("/v2022/init/version", StartupApi::version);
        StubServer.route("/v2022/report/install", StartupApi::install);
        StubServer.route("/v2022/report/simulator", r -> answer(r, map("des", r.param("des", ""))));
        StubServer.route("/v2022/report/role", StartupApi::role);
        StubServer.route("/v2022/report/box_symbol", r -> answer(r, map("operation", map("type", "pass"))));
        StubServer.route("/v2022/notice/dialog", r -> notice(r, "dialog"));
        StubServer.route("/v2022/notice/dialog_after_login", r -> notice(r, "dialog_after_login"));
        StubServer.route("/agreement/user.html", r -> page("用户协议", "这是游戏 " + r.param("game_id", StubServer.gameId()) + " 的用户协议。"));
        StubServer.route("/agreement/privacy.html", r -> page("隐私政策", "这是游戏 " + r.param("game_id", StubServer.gameId()) + " 的隐私政策。"));
        StubServer.route("/kefu/", r -> page("在线客服", "游戏 " + r.param("game_id", StubServer.gameId()) + " 的客服，请留言。"));
        StubServer.route("/notice/page.html", r -> page("公告", "游戏 " + r.param("game_id", StubServer.gameId()) + " 的" + ("dialog".equals(r.param("type")) ? "登录前" : "登录后") + "公告。"));
    }

    /**
     * A test's own outage: the domain answers list backupUrl (e.g. "https://sdkapi.example") as
     * the backup of host, and once that answer is out, host is down.
     */
    public static void moveHost(String host, String backupUrl) {
        movingHost = host;
        movingBackupUrl = backupUrl;
    }

    /** No backup domains again, and the moved host is up. */
    public static void restoreHosts() {
        if (movingHost != null) {
            StubServer.hostUp(movingHost);
        }
        movingHost = null;
        movingBackupUrl = null;
    }

    /** A test's own init setting: the init answer's uiConfig.key is value (e.g. useMixSdk, showBuoy). */
    public static void uiConfig(String key, Object value) {
        UI_CONFIG.put(key, value);
    }

    /** A test's own init setting: the init answer has no uiConfig block (or has it again). */
    public static void withoutUiConfig(boolean value) {
        noUiConfig = value;
    }

    /** The init answer's uiConfig as the server has it again. */
    public static void resetUiConfig() {
        UI_CONFIG.clear();
        noUiConfig = false;
    }

    /** A test's own login switch: the platform the game logs in through (1, or 2 for the XGame login dialog). */
    public static void loginPlatform(int platform) {
        loginPlatform = platform;
    }

    /** Makes the version check name a newer version (for the update dialog). */
    public static void publishVersion(int versionCode, String versionName) {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
    }

    /** The roles reported so far (role_id, role_name, server_id, server_name, type, action). */
    public static List<Map<String, String>> roles() {
        return ROLES;
    }

    private static Object answer(StubRequest r, Object data) {
        Map<String, Object> refused = StubServer.checkGame(r);
        return refused != null ? refused : StubServer.v2(data);
    }

    private static Object domain(StubRequest r) {
        Map<String, Object> refused = StubServer.checkGame(r);
        if (refused != null) {
            return refused;
        }
        List<Object> domains = new ArrayList<Object>();
        String host = movingHost;
        if (host != null) {
            Map<String, Object> domain = map("host", host);
            domain.put("urls", Arrays.asList(movingBackupUrl));
            domains.add(domain);
            StubServer.hostDown(host);
        }
        return StubServer.v2(domains);
    }

    private static Object initBefore(StubRequest r) {
        Map<String, Object> phone = map("permission", Arrays.asList("android.permission.READ_PHONE_STATE"));
        phone.put("winSwitch", 1);
        phone.put("dialog", dialog("设备信息权限", "用于识别设备，保障账号安全。"));
        Map<String, Object> storage = map("permission", Arrays.asList("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"));
        storage.put("winSwitch", 1);
        storage.put("dialog", dialog("存储权限", "用于保存账号信息和下载更新。"));

        String query = "?game_id=" + StubServer.gameId();
        Map<String, Object> once = map("winSwitch", 1);
        once.put("updateDate", "2026-01-01");
        once.put("gameTitle", "用户协议与隐私政策");
        once.put("gameText", "欢迎来到游戏！请阅读《用户服务协议》和《隐私政策》，同意后开始游戏。");
        once.put("gameText2", "《用户服务协议》和《隐私政策》已更新，请再次阅读。");
        once.put("keyword", Arrays.asList(keyword("《用户服务协议》", WEB + "/agreement/user.html" + query),
                keyword("《隐私政策》", WEB + "/agreement/privacy.html" + query)));

        Map<String, Object> logout = map("winSwitch", 1);
        logout.put("content", "注销后账号的数据将被删除且不能恢复。");
        logout.put("successTips", "账号已注销。");

        Map<String, Object> data = map("permissions", Arrays.asList(phone, storage));
        data.put("userOnceDetail", once);
        data.put("logoutDetail", logout);
        return answer(r, data);
    }

    private static Object initConfig(StubRequest r) {
        Map<String, Object> ui = map("userPrivacyUrl", WEB + "/agreement/privacy.html?game_id=" + StubServer.gameId());
        ui.put("regHidden", 0);
        ui.put("onceLoginData", map("onceLoginStatus", 1));
        ui.put("showBuoy", 1);
        ui.put("useMixSdk", 0);
        ui.put("mixSdkUrl", "");
        ui.put("prepaidUrl", WEB + "/trade/?game_id=" + StubServer.gameId());
        ui.put("scanSwitch", 1);
        ui.put("agreementCheck", 0);
        ui.put("verifySwitch", 0);
        ui.put("agreementSwitch", 0);
        ui.putAll(UI_CONFIG);
        Map<String, Object> customer = map("onkf", WEB + "/kefu/?game_id=" + StubServer.gameId());
        customer.put("kft", "400-000-0000");
        customer.put("pyqn", "100001");
        Map<String, Object> data = map("uiConfig", ui);
        if (noUiConfig) {
            data.remove("uiConfig");
        }
        data.put("customer", customer);
        return answer(r, data);
    }

    private static Object version(StubRequest r) {
        Map<String, Object> data = map("versionCode", latestVersionCode);
        data.put("versionName", latestVersionName);
        data.put("updateTip", "新版本 " + latestVersionName + " 已发布。");
        data.put("downloadPath", WEB + "/download/game-" + StubServer.gameId() + "-" + latestVersionName + ".apk");
        data.put("updateType", "2");
        data.put("downloadType", "2");
        return answer(r, data);
    }

    private static Object install(StubRequest r) {
        Map<String, Object> refused = StubServer.checkGame(r);
        if (refused != null) {
            return refused;
        }
        INSTALLS.add(r.param("channel_id", ""));
        return StubServer.v2(map("installs", INSTALLS.size()));
    }

    private static Object role(StubRequest r) {
        Map<String, Object> refused = StubServer.checkGame(r);
        if (refused != null) {
            return refused;
        }
        if (r.param("role_id", "").isEmpty() || r.param("server_id", "").isEmpty()) {
            return StubServer.v2Error(1003, "role_id and server_id are required");
        }
        Map<String, String> role = new LinkedHashMap<String, String>();
        for (String key : new String[]{"type", "action", "role_id", "role_name", "server_id", "server_name"}) {
            role.put(key, r.param(key, ""));
        }
        ROLES.add(role);
        return StubServer.v2(new LinkedHashMap<String, Object>());
    }

    private static Object notice(StubRequest r, String type) {
        Map<String, Object> data = map("url", WEB + "/notice/page.html?type=" + type + "&game_id=" + StubServer.gameId());
        data.put("aspectRatio", 1.2f);
        return answer(r, data);
    }

    private static Map<String, Object> dialog(String title, String text) {
        Map<String, Object> dialog = map("title", title);
        dialog.put("text", text);
        dialog.put("winSwitch", 1);
        return dialog;
    }

    private static Map<String, Object> keyword(String name, String url) {
        Map<String, Object> keyword = map("name", name);
        keyword.put("url", url);
        return keyword;
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }
}
