package com.eltator.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account requests of the login dialog (do-API, AccessService): account login, the
 * saved-account filter, the suggested account, registration, the logged-in account's data,
 * logout and the legacy device-account list (getuuid). Answers are v2022 ({"error_code",
 * "error_message","sessionid","data"}) and carry the do-API's "code"/"msg" too, so the legacy
 * callers that read the do-API form parse them as well.
 */
final class LoginApi {
    static final int NO_ACCOUNT = 30050001;
    static final int WRONG_PASSWORD = 30050002;
    static final int NAME_TAKEN = 30060001;
    static final int BAD_INPUT = 30060002;
    static final int NO_SESSION = 30070001;
    /** The accounts that logged in or registered here: the stand-in serves one device, the test's host. */
    private static final Set<String> DEVICE_ACCOUNTS = ConcurrentHashMap.newKeySet();

    private LoginApi() {
    }

    static void register() {
        StubServer.route("do:login", LoginApi::login);
        StubServer.route("do:account_filter", LoginApi::filter);
        StubServer.route("do:fastreg", LoginApi::suggestAccount);
        StubServer.route("do:reg", LoginApi::register);
        StubServer.route("do:login_info", LoginApi::loginInfo);
        StubServer.route("do:unlogin", LoginApi::logout);
        StubServer.route("do:getuuid", LoginApi::deviceAccounts);
    }

    /** uname + pwd: the account's data and a new session, or why not. */
    static Object login(StubRequest r) {
        String uname = r.param("uname", "");
        StubStore.Account account = StubStore.account(uname);
        if (account == null) {
            return error(NO_ACCOUNT, "账号不存在");
        }
        if (!account.pwd.equals(r.param("pwd", ""))) {
            return error(WRONG_PASSWORD, "账号或密码错误");
        }
        StubServer.log("login " + uname);
        DEVICE_ACCOUNTS.add(uname);
        return session(account, StubStore.newSession(account));
    }

    /** accounts = [{"uname":..},..]: those of them the server knows, as [{"u":..,"p":""}]. */
    static Object filter(StubRequest r) {
        List<Map<String, Object>> known = new ArrayList<Map<String, Object>>();
        JsonElement parsed = JsonParser.parseString(r.param("accounts", "[]"));
        if (parsed.isJsonArray()) {
            JsonArray accounts = parsed.getAsJsonArray();
            for (JsonElement e : accounts) {
                String uname = e.isJsonObject() && e.getAsJsonObject().has("uname")
                        ? e.getAsJsonObject().get("uname").getAsString() : "";
                if (StubStore.account(uname) != null) {
                    Map<String, Object> info = new LinkedHashMap<String, Object>();
                    info.put("u", uname);
                    info.put("p", "");
                    known.add(info);
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("userList", known);
        return ok(data);
    }

    /** A free account name and a random password (not yet registered). */
    static Object suggestAccount(StubRequest r) {
        String uname;
        do {
            uname = "tw" + (100000 + (int) (Math.random() * 900000));
        } while (StubStore.account(uname) != null);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("uname", uname);
        data.put("pwd", StubStore.randomHex(4));
        return ok(data);
    }

    /** uname + pwd: creates the account and opens its session. */
    static Object register(StubRequest r) {
        String uname = r.param("uname", "");
        String pwd = r.param("pwd", "");
        if (!uname.matches("[A-Za-z0-9_]{6,20}")) {
            return error(BAD_INPUT, "账号需为6-20位字母、数字或下划线");
        }
        if (pwd.length() < 6 || pwd.length() > 20) {
            return error(BAD_INPUT, "密码需为6-20位");
        }
        StubStore.Account account = StubStore.addAccount(uname, pwd);
        if (account == null) {
            return error(NAME_TAKEN, "账号已存在");
        }
        StubServer.log("registered " + uname + " uid " + account.uid);
        DEVICE_ACCOUNTS.add(uname);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("uname", account.uname);
        data.put("uid", account.uid);
        Map<String, Object> answer = ok(data);
        answer.put("sessionid", StubStore.newSession(account));
        return answer;
    }

    /** The data of the session's account (phpsessid). */
    static Object loginInfo(StubRequest r) {
        String sessionid = r.param("phpsessid", "");
        StubStore.Account account = StubStore.bySession(sessionid);
        if (account == null) {
            return error(NO_SESSION, "登录已失效，请重新登录");
        }
        return session(account, sessionid);
    }

    /** The legacy do-API list of this device's accounts that still exist: {"code":0,"data":[{"u":..,"p":""}]}. */
    static Object deviceAccounts(StubRequest r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String uname : DEVICE_ACCOUNTS) {
            if (StubStore.account(uname) != null) {
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("u", uname);
                info.put("p", "");
                list.add(info);
            }
        }
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("data", list);
        return StubServer.v1(fields);
    }

    /** Ends the session (phpsessid). */
    static Object logout(StubRequest r) {
        String sessionid = r.param("phpsessid", "");
        if (sessionid.isEmpty()) {
            // The old account dialog's unlogin names no session (AccountDialog): nothing to end.
            return ok(null);
        }
        StubStore.Account account = StubStore.bySession(sessionid);
        if (account == null) {
            return error(NO_SESSION, "登录已失效");
        }
        StubStore.endSession(sessionid);
        StubServer.log("logout " + account.uname);
        return ok(null);
    }

    /** The login answer of an account: its data under "data", the session id and, for the do-API form, the same fields at the top. */
    static Map<String, Object> session(StubStore.Account account, String sessionid) {
        Map<String, Object> data = accountData(account);
        Map<String, Object> answer = ok(data);
        answer.put("sessionid", sessionid);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (!answer.containsKey(e.getKey())) {
                answer.put(e.getKey(), e.getKey().equals("fcm") ? ((Boolean) e.getValue() ? "1" : "0") : e.getValue());
            }
        }
        answer.put("cancel_reset_login", data.get("cancelResetLogin"));
        answer.put("cancel_reset_msg", data.get("cancelResetMsg"));
        return answer;
    }

    static Map<String, Object> accountData(StubStore.Account account) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("uname", account.uname);
        data.put("pwd", account.pwd);
        data.put("uid", account.uid);
        data.put("phone", account.phone);
        data.put("bindPhone", account.phone.isEmpty() ? 0 : 1);
        data.put("fcm", !account.realName.isEmpty());
        data.put("age", age(account.idCard));
        data.put("reg", 0);
        data.put("cancelResetLogin", 0);
        data.put("cancelResetMsg", "");
        return data;
    }

    /** The age from an 18-digit ID card's birth year, 0 without one. */
    static int age(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return 0;
        }
        try {
            return java.time.Year.now().getValue() - Integer.parseInt(idCard.substring(6, 10));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = StubServer.v2(data);
        answer.put("code", 0);
        answer.put("msg", "");
        return answer;
    }

    static Map<String, Object> error(int code, String msg) {
        Map<String, Object> answer = StubServer.v2Error(code, msg);
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }
}
