package com.eltator.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account centre of the old design: the game event (red envelope), the notices and their read
 * state, the gift bags and the codes claimed from them, and the account calls of its account dialog
 * that CenterApi does not answer (checkBindPhones, getup_mobile_code, bind_phone_code).
 * Players are named by their session (phpsessid) or, for the notices, by uname.
 */
public final class GiftApi {
    static final int NO_SESSION = 2;
    static final int BAD_INPUT = 3;
    static final int NO_GIFT = 4;
    static final int GIFT_GONE = 5;
    static final int NO_NOTICE = 6;
    static final int PHONE_TAKEN = 7;
    static final int NAME_TAKEN = 8;
    /** checkBindPhones / getup_mobile_code: a phone is bound, go on. */
    static final int PHONE_OK = 1;
    /** checkBindPhones / getup_mobile_code: bind a phone first. */
    static final int NO_PHONE = -16;

    static final String HOST = "https://sdkapi.gamehost.example";

    /** The gift bags: id (hd), name, content, usage, end date, stock at start. */
    private static final String[][] GIFTS = {
            {"g101", "新手礼包", "金币x1000、体力x50", "进入游戏后在“设置-兑换码”中输入礼包码领取", "2026-12-31", "100"},
            {"g102", "公测纪念礼包", "钻石x100、限定头像框", "进入游戏后在“设置-兑换码”中输入礼包码领取", "2026-12-31", "1"},
            {"g103", "预约礼包", "金币x500", "进入游戏后在“设置-兑换码”中输入礼包码领取", "2026-06-30", "0"},
    };

    /** The notices: id, title, date. */
    private static final String[][] NOTICES = {
            {"n201", "版本更新公告", "2026-01-02"},
            {"n202", "新服“星辰”开启", "2026-01-01"},
    };

    /** Gift id -> codes left. */
    private static final Map<String, Integer> STOCK = new ConcurrentHashMap<String, Integer>();
    /** uname -> (gift id -> the code claimed). */
    private static final Map<String, Map<String, String>> CLAIMS = new ConcurrentHashMap<String, Map<String, String>>();
    /** uname -> ids of the notices read. */
    private static final Map<String, List<String>> READ = new ConcurrentHashMap<String, List<String>>();
    private static volatile boolean eventOn = true;

    private GiftApi() {
    }

    static void register() {
        StubServer.route("/v2022/game/event", GiftApi::gameEvent);
        StubServer.route("/v2022/game/event/page", GiftApi::eventPage);
        StubServer.route("/v2022/notice/page", GiftApi::noticePage);
        StubServer.route("/trade/", r -> StartupApi.page("交易中心", "游戏 " + r.param("game_id", "") + " 的账号与道具交易。"));
        StubServer.route("do:get_gg", GiftApi::notices);
        StubServer.route("do:notice_read", GiftApi::noticeRead);
        StubServer.route("do:gamecode", GiftApi::gifts);
        StubServer.route("do:get_gamecode", GiftApi::claim);
        StubServer.route("do:checkBindPhones", GiftApi::checkBindPhones);
        StubServer.route("do:getup_mobile_code", GiftApi::upgradeCode);
        StubServer.route("do:bind_phone_code", GiftApi::bindPhoneCode);
    }

    /** Whether the game runs its event (the envelope in the account centre); on at start. */
    public static void eventOn(boolean on) {
        eventOn = on;
    }

    /** Forgets claims, stock and read notices (between tests). */
    public static void clear() {
        STOCK.clear();
        CLAIMS.clear();
        READ.clear();
        eventOn = true;
    }

    private static StubStore.Account player(StubRequest r) {
        return StubStore.bySession(r.param("phpsessid", ""));
    }

    private static Map<String, Object> map(String key, Object value) {
        return StartupApi.map(key, value);
    }

    /** The game's event: shown (status) with its page, which the SDK opens with the player's role. */
    private static Object gameEvent(StubRequest r) {
        Map<String, Object> refused = StubServer.checkGame(r);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> info = map("status", eventOn);
        info.put("icon", HOST + "/v2022/ad/icon.png");
        info.put("address", HOST + "/v2022/game/event/page");
        return StubServer.v2(map("eventInfo", info));
    }

    private static Object eventPage(StubRequest r) {
        String role = r.param("role_name", "");
        return StartupApi.page("活动", role.isEmpty() ? "本期活动进行中。" : "角色 " + role + "（" + r.param("server_name", "") + "）的红包活动。");
    }

    private static Object noticePage(StubRequest r) {
        String id = r.param("id", "");
        for (String[] notice : NOTICES) {
            if (notice[0].equals(id)) {
                return StartupApi.page(notice[1], notice[2] + " " + notice[1] + "。");
            }
        }
        return StartupApi.page("公告不存在", "没有公告 " + id + "。");
    }

    /** The notices, newest first, each read (1) or not (0) by uname. */
    private static Object notices(StubRequest r) {
        List<String> read = READ.getOrDefault(r.param("uname", ""), new ArrayList<String>());
        List<Object> list = new ArrayList<Object>();
        for (String[] notice : NOTICES) {
            Map<String, Object> item = map("notice_id", notice[0]);
            item.put("title", notice[1]);
            item.put("tdate", notice[2]);
            item.put("URL", HOST + "/v2022/notice/page?id=" + notice[0]);
            item.put("read", read.contains(notice[0]) ? 1 : 0);
            list.add(item);
        }
        return StubServer.v1(map("data", list));
    }

    private static Object noticeRead(StubRequest r) {
        String uname = r.param("uname", "");
        String id = r.param("notice_id", "");
        boolean known = false;
        for (String[] notice : NOTICES) {
            known |= notice[0].equals(id);
        }
        if (uname.isEmpty() || !known) {
            return StubServer.v1Error(NO_NOTICE, "公告不存在");
        }
        List<String> read = READ.computeIfAbsent(uname, k -> new ArrayList<String>());
        synchronized (read) {
            if (!read.contains(id)) {
                read.add(id);
            }
        }
        return StubServer.v1(null);
    }

    private static int stock(String[] gift) {
        return STOCK.computeIfAbsent(gift[0], k -> Integer.parseInt(gift[5]));
    }

    /** The gift bags with the session player's claims (had 1 and its code). */
    private static Object gifts(StubRequest r) {
        StubStore.Account account = player(r);
        if (account == null) {
            return StubServer.v1Error(NO_SESSION, "登录已失效，请重新登录");
        }
        Map<String, String> claimed = CLAIMS.getOrDefault(account.uname, new LinkedHashMap<String, String>());
        List<Object> list = new ArrayList<Object>();
        for (String[] gift : GIFTS) {
            Map<String, Object> item = map("hd", gift[0]);
            item.put("name", gift[1]);
            item.put("content", gift[2]);
            item.put("usage", gift[3]);
            item.put("e_date", gift[4]);
            item.put("num", String.valueOf(stock(gift)));
            item.put("img", "");
            item.put("had", claimed.containsKey(gift[0]) ? 1 : 0);
            item.put("code", claimed.getOrDefault(gift[0], ""));
            list.add(item);
        }
        return StubServer.v1(map("data", list));
    }

    /** Claims gift hd for the session player (form field "username"): a new code while stock lasts. */
    private static synchronized Object claim(StubRequest r) {
        StubStore.Account account = player(r);
        if (account == null || !account.uname.equals(r.param("username"))) {
            return StubServer.v1Error(NO_SESSION, "登录已失效，请重新登录");
        }
        String hd = r.param("hd", "");
        for (String[] gift : GIFTS) {
            if (!gift[0].equals(hd)) {
                continue;
            }
            Map<String, String> claimed = CLAIMS.computeIfAbsent(account.uname, k -> new ConcurrentHashMap<String, String>());
            if (claimed.containsKey(hd)) {
                return StubServer.v1Error(GIFT_GONE, "您已领取过该礼包");
            }
            int left = stock(gift);
            if (left <= 0) {
                return StubServer.v1Error(GIFT_GONE, "礼包已领完");
            }
            String code = hd.toUpperCase() + "-" + StubStore.randomHex(4).toUpperCase();
            STOCK.put(hd, left - 1);
            claimed.put(hd, code);
            StubServer.log("gift " + hd + " claimed by " + account.uname + ": " + code);
            return StubServer.v1(map("data", map("code", code)));
        }
        return StubServer.v1Error(NO_GIFT, "礼包不存在");
    }

    private static Map<String, Object> status(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    /** May the session's account be upgraded: 1 with a bound phone, -16 without. */
    private static Object checkBindPhones(StubRequest r) {
        StubStore.Account account = player(r);
        if (account == null || !account.uid.equals(r.param("uid"))) {
            return status(NO_SESSION, "登录已失效，请重新登录");
        }
        return account.phone.isEmpty() ? status(NO_PHONE, "请先绑定手机") : status(PHONE_OK, "");
    }

    /**
     * The upgrade code: checks the new name (uname) and password (pwd), then sends a code to the
     * bound phone (accountUp takes it); -16 without a bound phone.
     */
    private static Object upgradeCode(StubRequest r) {
        StubStore.Account account = player(r);
        if (account == null) {
            return status(NO_SESSION, "登录已失效，请重新登录");
        }
        if (account.phone.isEmpty()) {
            return status(NO_PHONE, "请先绑定手机");
        }
        String target = r.param("uname", "");
        String targetPwd = r.param("pwd", "");
        if (!target.matches("[A-Za-z0-9_]{6,20}")) {
            return status(BAD_INPUT, "账号需为6-20位字母、数字或下划线");
        }
        if (targetPwd.length() < 6 || targetPwd.length() > 20) {
            return status(BAD_INPUT, "密码需为6-20位");
        }
        if (StubStore.account(target) != null) {
            return status(NAME_TAKEN, "账号已存在");
        }
        StubStore.sendSmsCode(account.phone);
        return status(PHONE_OK, "验证码已发送");
    }

    /** A bind code to the new phone; CenterApi's bind_phone then binds it with the code. */
    private static Object bindPhoneCode(StubRequest r) {
        StubStore.Account account = player(r);
        if (account == null || !account.uname.equals(r.param("uname"))) {
            return StubServer.v1Error(NO_SESSION, "登录已失效，请重新登录");
        }
        String phone = r.param("phone", "");
        if (!phone.matches("1\\d{10}")) {
            return StubServer.v1Error(BAD_INPUT, "手机号格式不正确");
        }
        StubStore.Account owner = StubStore.accountByPhone(phone);
        if (owner != null && owner != account) {
            return StubServer.v1Error(PHONE_TAKEN, "该手机号已绑定其他账号");
        }
        CenterApi.pendingPhone(account.uname, phone);
        StubStore.sendSmsCode(phone);
        return StubServer.v1(null);
    }
}
