package com.eltator.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user centre: its menu and web pages, the announcement list, VIP level and rights, SMS codes
 * for the account pages, and the account changes (bind phone, password, upgrade, delete). Every
 * request names the player by its session (phpsessid).
 */
public final class CenterApi {
    static final int NO_SESSION = 30070001;
    static final int BAD_INPUT = 30080001;
    static final int NO_PHONE = 30080002;
    static final int WRONG_CODE = 30080003;
    static final int PHONE_TAKEN = 30080004;
    static final int WRONG_PASSWORD = 30080005;
    static final int NAME_TAKEN = 30080006;
    static final int REAL_NAME_MISMATCH = 30080007;

    static final String HOST = "https://sdkapi.gamehost.example";

    /** VIP levels: the points each one starts at. */
    private static final int[] LEVELS = {0, 100, 500, 2000, 10000};

    /** The VIP rights: title, text while locked, level that unlocks it, description. */
    private static final String[][] RIGHTS = {
            {"专属客服", "VIP1解锁", "1", "一对一专属客服，优先处理您的问题。"},
            {"生日礼包", "VIP2解锁", "2", "生日当天可领取专属礼包。"},
            {"充值返利", "VIP3解锁", "3", "每次充值额外返还积分。"},
            {"专属活动", "VIP4解锁", "4", "受邀参加VIP专属活动。"},
    };

    /** Points of each account (uname). */
    private static final Map<String, Integer> POINTS = new ConcurrentHashMap<String, Integer>();
    /** phone -> code that passed /v2022/sms/check and may be used once by the next change. */
    private static final Map<String, String> CHECKED = new ConcurrentHashMap<String, String>();
    /** "uname/taskType" of the task rewards already granted. */
    private static final java.util.Set<String> REWARDED = ConcurrentHashMap.newKeySet();
    /** uname -> the new phone an SMS code was last sent to for binding. */
    private static final Map<String, String> PENDING_PHONE = new ConcurrentHashMap<String, String>();

    private CenterApi() {
    }

    static void register() {
        StubServer.route("/v2022/center/config", CenterApi::config);
        StubServer.route("/v2022/center/notice_list", CenterApi::noticeList);
        StubServer.route("/v2022/center/vip_info", CenterApi::vipInfo);
        StubServer.route("/v2022/center/vip_rights", CenterApi::vipRights);
        StubServer.route("/v2022/center/page", CenterApi::page);
        StubServer.route("/v2022/sms/send", CenterApi::sendCode);
        StubServer.route("/v2022/sms/check", CenterApi::checkCode);
        StubServer.route("do:bind_phone", CenterApi::bindPhone);
        StubServer.route("do:password", CenterApi::password);
        StubServer.route("do:accountUp", CenterApi::upgrade);
        StubServer.route("do:delete_account", CenterApi::deleteAccount);
        StubServer.route("do:task_reward", CenterApi::taskReward);
    }

    /** Gives the account points (a test's own call; points come from payments in the product). */
    public static void addPoints(String uname, int points) {
        POINTS.merge(uname, points, Integer::sum);
    }

    /** Remembers the new phone that a bind code was sent to (the old bind dialog's code request). */
    public static void pendingPhone(String uname, String phone) {
        PENDING_PHONE.put(uname, phone);
    }

    /** Forgets points and codes (between tests). */
    public static void clear() {
        POINTS.clear();
        CHECKED.clear();
        PENDING_PHONE.clear();
        REWARDED.clear();
    }

    private static StubStore.Account player(StubRequest r) {
        return StubStore.bySession(r.param("phpsessid", ""));
    }

    private static Map<String, Object> map(String key, Object value) {
        return StartupApi.map(key, value);
    }

    private static String pageUrl(String name) {
        return HOST + "/v2022/center/page?name=" + name + "&game_id=" + StubServer.gameId();
    }

    /** The menu: the activity entry (also the ball's icon when it has one) and the web items. */
    private static Object config(StubRequest r) {
        Map<String, Object> refused = StubServer.checkGame(r);
        if (refused != null) {
            return refused;
        }
        if (player(r) == null) {
            return StubServer.v2Error(NO_SESSION, "登录已失效，请重新登录");
        }
        Map<String, Object> activity = map("name", "活动");
        activity.put("icon", "");
        activity.put("url", pageUrl("activity"));
        activity.put("isThird", 0);
        activity.put("thirdTips", "");
        List<Object> items = new ArrayList<Object>();
        Map<String, Object> gift = map("name", "礼包");
        gift.put("icon", "");
        gift.put("url", pageUrl("gift"));
        gift.put("isThird", 0);
        gift.put("thirdTips", "");
        items.add(gift);
        Map<String, Object> forum = map("name", "论坛");
        forum.put("icon", "");
        forum.put("url", pageUrl("forum"));
        forum.put("isThird", 1);
        forum.put("thirdTips", "即将打开第三方论坛页面，是否继续？");
        items.add(forum);
        Map<String, Object> data = map("hdConfig", activity);
        data.put("uiConfigList", items);
        return StubServer.v2(data);
    }

    /** The announcements, page by page (page from 1, page_size). */
    private static Object noticeList(StubRequest r) {
        if (player(r) == null) {
            return StubServer.v2Error(NO_SESSION, "登录已失效，请重新登录");
        }
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        all.add(notice("版本更新公告", "2026-01-02 10:00", pageUrl("notice1"), ""));
        all.add(notice("新服开启", "2026-01-01 09:00", "", "<p>新服“星辰”今日开启，欢迎加入！</p>"));
        int page = Math.max(1, parseInt(r.param("page"), 1));
        int size = Math.max(1, parseInt(r.param("page_size"), 50));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        return StubServer.v2(new ArrayList<Object>(all.subList(from, to)));
    }

    private static Map<String, Object> notice(String title, String time, String url, String content) {
        Map<String, Object> notice = map("title", title);
        notice.put("pushTime", time);
        notice.put("url", url);
        notice.put("content", content);
        return notice;
    }

    private static int level(int points) {
        int level = 0;
        for (int i = 0; i < LEVELS.length; i++) {
            if (points >= LEVELS[i]) {
                level = i;
            }
        }
        return level;
    }

    /** Points, level and the way to the next level of the session's player. */
    private static Object vipInfo(StubRequest r) {
        StubStore.Account account = player(r);
        if (account == null) {
            return StubServer.v2Error(NO_SESSION, "登录已失效，请重新登录");
        }
        int points = POINTS.getOrDefault(account.uname, 0);
        int level = level(points);
        Map<String, Object> data = map("points", points);
        data.put("pointsDesc", pageUrl("points_rule"));
        data.put("vipName", "VIP" + level);
        data.put("vipDesc", pageUrl("vip_rule"));
        if (level + 1 < LEVELS.length) {
            int need = LEVELS[level + 1] - points;
            data.put("vipUpNeed", need);
            data.put("vipNextLevel", "VIP" + (level + 1));
            data.put("bar", (float) (points - LEVELS[level]) / (LEVELS[level + 1] - LEVELS[level]));
        } else {
            data.put("vipUpNeed", 0);
            data.put("vipNextLevel", "VIP" + level);
            data.put("bar", 1f);
        }
        return StubServer.v2(data);
    }

    /** The rights grid: unlocked ("true") up to the player's level. */
    private static Object vipRights(StubRequest r) {
        StubStore.Account account = player(r);
        if (account == null) {
            return StubServer.v2Error(NO_SESSION, "登录已失效，请重新登录");
        }
        int level = level(POINTS.getOrDefault(account.uname, 0));
        List<Object> rights = new ArrayList<Object>();
        for (String[] right : RIGHTS) {
            Map<String, Object> item = map("title", right[0]);
            item.put("status", String.valueOf(level >= Integer.parseInt(right[2])));
            item.put("text", right[1]);
            item.put("icon", "");
            item.put("desc", right[3]);
            rights.add(item);
        }
        return StubServer.v2(rights);
    }

    /** The centre's web pages (activity, menu items, rules, announcement details). */
    private static Object page(StubRequest r) {
        String name = r.param("name", "");
        String role = r.param("role_name", "");
        switch (name) {
            case "activity":
                return StartupApi.page("活动", role.isEmpty() ? "本期活动进行中。" : "角色 " + role + " 的本期活动进度。");
            case "gift":
                return StartupApi.page("礼包", "游戏 " + r.param("game_id", "") + " 的礼包中心。");
            case "forum":
                return StartupApi.page("论坛", "玩家论坛。");
            case "points_rule":
                return StartupApi.page("积分规则", "充值1元得10积分。");
            case "vip_rule":
                return StartupApi.page("VIP规则", "积分达到100、500、2000、10000分别升为VIP1至VIP4。");
            case "mix":
                return StartupApi.page("游戏中心", "游戏 " + r.param("game_id", "") + " 的网页版用户中心。");
            case "notice1":
                return StartupApi.page("版本更新公告", "新版本已上线。");
            default:
                return StartupApi.page("页面不存在", "没有页面 " + name + "。");
        }
    }

    /**
     * An SMS code for the session's account: to the phone named in the request (binding a new
     * phone), else to the account's bound phone.
     */
    private static Object sendCode(StubRequest r) {
        StubStore.Account account = player(r);
        if (account == null) {
            return StubServer.v2Error(NO_SESSION, "登录已失效，请重新登录");
        }
        String phone = r.param("phone", "");
        if (phone.isEmpty()) {
            phone = account.phone;
            if (phone.isEmpty()) {
                return StubServer.v2Error(NO_PHONE, "账号未绑定手机");
            }
        } else {
            if (!phone.matches("1\\d{10}")) {
                return StubServer.v2Error(BAD_INPUT, "手机号格式不正确");
            }
            StubStore.Account owner = StubStore.accountByPhone(phone);
            if (owner != null && owner != account) {
                return StubServer.v2Error(PHONE_TAKEN, "该手机号已绑定其他账号");
            }
            PENDING_PHONE.put(account.uname, phone);
        }
        StubStore.sendSmsCode(phone);
        Map<String, Object> answer = StubServer.v2(map("phone", mask(phone)));
        answer.put("error_message", "验证码已发送至" + mask(phone));
        return answer;
    }

    /** Checks a code sent to the named phone (or the bound one); a right code may then be used once. */
    private static Object checkCode(StubRequest r) {
        StubStore.Account account = player(r);
        if (account == null) {
            return StubServer.v2Error(NO_SESSION, "登录已失效，请重新登录");
        }
        String phone = r.param("phone", "");
        if (phone.isEmpty()) {
            phone = account.phone;
        }
        String code = r.param("code", "");
        if (!StubStore.checkSmsCode(phone, code)) {
            return StubServer.v2Error(WRONG_CODE, "验证码错误");
        }
        CHECKED.put(phone, code);
        return StubServer.v2(map("phone", mask(phone)));
    }

    /** True once for a code that passed the check for this phone, or that is the phone's SMS code. */
    private static boolean useCode(String phone, String code) {
        if (phone == null || phone.isEmpty() || code == null || code.isEmpty()) {
            return false;
        }
        return CHECKED.remove(phone, code) || StubStore.checkSmsCode(phone, code);
    }

    /** Binds phone (or the phone the last bind code went to) with its code. */
    private static Object bindPhone(StubRequest r) {
        StubStore.Account account = player(r);
        if (account == null) {
            return LoginApi.error(NO_SESSION, "登录已失效，请重新登录");
        }
        String phone = r.param("phone", PENDING_PHONE.getOrDefault(account.uname, ""));
        StubStore.Account owner = StubStore.accountByPhone(phone);
        if (owner != null && owner != account) {
            return LoginApi.error(PHONE_TAKEN, "该手机号已绑定其他账号");
        }
        if (!useCode(phone, r.param("code", ""))) {
            return LoginApi.error(WRONG_CODE, "验证码错误");
        }
        account.phone = phone;
        PENDING_PHONE.remove(account.uname);
        StubServer.log("bound phone " + phone + " to " + account.uname);
        return LoginApi.ok(map("phone", phone));
    }

    /** New password (newpwd) after the old one (pwd) or, with a bound phone, a checked code. */
    private static Object password(StubRequest r) {
        StubStore.Account account = player(r);
        if (account == null) {
            return LoginApi.error(NO_SESSION, "登录已失效，请重新登录");
        }
        String old = r.param("pwd", "");
        String newPwd = r.param("newpwd", "");
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            return LoginApi.error(BAD_INPUT, "密码需为6-20位");
        }
        if (old.isEmpty() && !account.phone.isEmpty()) {
            if (!useCode(account.phone, r.param("code", ""))) {
                return LoginApi.error(WRONG_CODE, "请先验证手机");
            }
        } else if (!account.pwd.equals(old)) {
            return LoginApi.error(WRONG_PASSWORD, "旧密码错误");
        }
        account.pwd = newPwd;
        StubServer.log("password changed for " + account.uname);
        return LoginApi.ok(null);
    }

    /**
     * Moves the session's account to a new name and password once its bound phone passed the
     * upgrade code check. Form of AccessService: target, target_pwd; of the old dialog: uname, pwd,
     * code.
     */
    private static Object upgrade(StubRequest r) {
        StubStore.Account account = player(r);
        if (account == null) {
            return LoginApi.error(NO_SESSION, "登录已失效，请重新登录");
        }
        boolean oldForm = r.param("target") == null;
        String target = oldForm ? r.param("uname", "") : r.param("target", "");
        String targetPwd = oldForm ? r.param("pwd", "") : r.param("target_pwd", "");
        if (account.phone.isEmpty()) {
            return LoginApi.error(NO_PHONE, "请先绑定手机再进行账号升级");
        }
        if (!target.matches("[A-Za-z0-9_]{6,20}")) {
            return LoginApi.error(BAD_INPUT, "账号需为6-20位字母、数字或下划线");
        }
        if (targetPwd.length() < 6 || targetPwd.length() > 20) {
            return LoginApi.error(BAD_INPUT, "密码需为6-20位");
        }
        if (StubStore.account(target) != null) {
            return LoginApi.error(NAME_TAKEN, "账号已存在");
        }
        boolean verified = oldForm ? useCode(account.phone, r.param("code", "")) : CHECKED.remove(account.phone) != null;
        if (!verified) {
            return LoginApi.error(WRONG_CODE, "请先验证手机");
        }
        StubStore.Account moved = StubStore.renameAccount(account.uname, target, targetPwd);
        if (moved == null) {
            return LoginApi.error(NAME_TAKEN, "账号已存在");
        }
        Integer points = POINTS.remove(account.uname);
        if (points != null) {
            POINTS.put(target, points);
        }
        StubServer.log("upgraded " + account.uname + " to " + target);
        return LoginApi.ok(map("uname", target));
    }

    /** Deletes the session's account when the real name (realname) and ID card (pwd) are its own. */
    private static Object deleteAccount(StubRequest r) {
        StubStore.Account account = player(r);
        if (account == null) {
            return LoginApi.error(NO_SESSION, "登录已失效，请重新登录");
        }
        String idCard = r.param("pwd", "").trim();
        String realName = r.param("realname", "").trim();
        if (account.realName.isEmpty() || !account.realName.equals(realName) || !account.idCard.equalsIgnoreCase(idCard)) {
            return LoginApi.error(REAL_NAME_MISMATCH, "实名信息与账号不符");
        }
        StubStore.removeAccount(account.uname);
        POINTS.remove(account.uname);
        StubServer.log("deleted account " + account.uname);
        return LoginApi.ok(null);
    }

    /** Task reward (task_type 4: a bound phone): 50 points, once per account and task. */
    private static Object taskReward(StubRequest r) {
        StubStore.Account account = player(r);
        if (account == null) {
            return StubServer.v1Error(NO_SESSION, "登录已失效，请重新登录");
        }
        String task = r.param("task_type", "");
        if (!"4".equals(task) || account.phone.isEmpty()) {
            return StubServer.v1Error(BAD_INPUT, "任务未完成");
        }
        if (!REWARDED.add(account.uname + "/" + task)) {
            return StubServer.v1Error(BAD_INPUT, "奖励已领取");
        }
        addPoints(account.uname, 50);
        Map<String, Object> answer = StubServer.v1(null);
        answer.put("msg", "绑定手机奖励：50积分");
        return answer;
    }

    private static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private static int parseInt(String value, int def) {
        try {
            return value == null ? def : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
