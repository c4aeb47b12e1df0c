package com.eltator.stub.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Do-API routes of real-name verification (setFcm), the anti-addiction query (antiAddiction),
 * the game's service settings (getGameCss) and the deep-link return report (zhtUpdate).
 * Real name and ID number are kept on the account (StubStore); the age comes from the ID's birth
 * year. Accounts under 18 are told of the playing-time limit.
 */
final class MiscApi {
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dXx]");
    private static final List<Map<String, String>> RETURNS = new CopyOnWriteArrayList<Map<String, String>>();

    private MiscApi() {
    }

    static void register() {
        StubServer.route("do:setFcm", MiscApi::setFcm);
        StubServer.route("do:antiAddiction", MiscApi::antiAddiction);
        StubServer.route("do:getGameCss", MiscApi::gameCss);
        StubServer.route("do:zhtUpdate", MiscApi::zhtUpdate);
    }

    /** The deep-link returns reported so far (agent_id, site_id, app_id). */
    static List<Map<String, String>> returns() {
        return RETURNS;
    }

    private static Object setFcm(StubRequest r) {
        StubStore.Account account = StubStore.bySession(r.param("phpsessid"));
        if (account == null || !account.uname.equals(r.param("uname"))) {
            return StubServer.v1Error(2, "登录已失效，请重新登录");
        }
        String name = r.param("truename", "").trim();
        String idCard = r.param("idcard", "").trim();
        if (name.isEmpty()) {
            return StubServer.v1Error(3, "请输入真实姓名");
        }
        if (!ID_CARD.matcher(idCard).matches()) {
            return StubServer.v1Error(4, "身份证号码格式不正确");
        }
        account.realName = name;
        account.idCard = idCard.toUpperCase();
        int age = LoginApi.age(account.idCard);
        StubServer.log("real name of " + account.uname + " set, age " + age);
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("age", age);
        if (age < 18) {
            fields.put("playero", "dialog");
            fields.put("data_tips", tips("您是未成年人，每日仅可在规定时间内进行游戏。", "返回游戏"));
        } else {
            fields.put("playero", "");
        }
        return StubServer.v1(fields);
    }

    private static Object antiAddiction(StubRequest r) {
        StubStore.Account account = StubStore.bySession(r.param("phpsessid"));
        if (account == null) {
            return StubServer.v1Error(2, "登录已失效，请重新登录");
        }
        Map<String, Object> dialog = new LinkedHashMap<String, Object>();
        Map<String, Object> button = new LinkedHashMap<String, Object>();
        String msge;
        if (account.realName.isEmpty()) {
            msge = "根据国家相关规定，游戏用户需完成实名认证后才能继续游戏。";
            button.put("nameFcm", "前往认证");
            button.put("userLogout", "切换账号");
        } else if (LoginApi.age(account.idCard) < 18) {
            msge = "您是未成年人，当前不在可游戏时间内。";
            button.put("userLogout", "切换账号");
            button.put("appLogout", "退出游戏");
        } else {
            return StubServer.v1(StartupApi.map("data", StartupApi.map("playero", "")));
        }
        dialog.put("playero", "dialog");
        Map<String, Object> content = StartupApi.map("msge", msge);
        content.put("button", button);
        dialog.put("data", content);
        return StubServer.v1(StartupApi.map("data", dialog));
    }

    private static Object gameCss(StubRequest r) {
        String game = StubServer.gameId();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("onkf", StartupApi.WEB + "/kefu/?game_id=" + game);
        data.put("kfq", "0");
        data.put("kft", "400-000-0000");
        data.put("gzh", "");
        data.put("pyq", "");
        data.put("download_url", "");
        data.put("game_url", "");
        data.put("onkf_unread", 0);
        data.put("scanSwitch", 1);
        return StubServer.v1(StartupApi.map("data", data));
    }

    private static Object zhtUpdate(StubRequest r) {
        Map<String, String> ret = new LinkedHashMap<String, String>();
        for (String key : new String[]{"agent_id", "site_id", "app_id"}) {
            ret.put(key, r.param(key, ""));
        }
        if (ret.get("app_id").isEmpty()) {
            return StubServer.v1Error(1, "app_id is required");
        }
        RETURNS.add(ret);
        return StubServer.v1(null);
    }

    private static Map<String, Object> tips(String msge, String back) {
        Map<String, Object> tips = StartupApi.map("msge", msge);
        tips.put("button", StartupApi.map("user_back", back));
        return tips;
    }
}
