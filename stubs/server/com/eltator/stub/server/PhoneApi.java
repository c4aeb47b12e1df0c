package com.eltator.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The other ways into an account: SMS codes for a phone login or a flagged login, the
 * flagged-login check itself (error 30050020 until an SMS code or the ID card's last six
 * characters prove the player), the carrier's one-click token, password recovery by SMS, and the
 * confirmation of a QR-code login for another device. Plain account logins stay LoginApi's: this
 * class's do:login takes over only the proofs and the flag and hands the rest to LoginApi.login.
 */
public final class PhoneApi {
    static final int NEEDS_VERIFY = 30050020;
    static final int BAD_TOKEN = 30050030;
    static final int WRONG_CODE = 30060034;
    static final int NO_PHONE = 30060040;
    static final int QR_EXPIRED = 30080001;

    /** Send session (answered as sessionid when a code goes out) -> the phone it went to. */
    private static final Map<String, String> SENT = new ConcurrentHashMap<String, String>();
    /** Reset session of a checked code -> the account whose password may be set. */
    private static final Map<String, String> RESETS = new ConcurrentHashMap<String, String>();
    /** Accounts whose password logins the risk check holds back until they are proven. */
    private static final Set<String> FLAGGED = ConcurrentHashMap.newKeySet();
    /** Accounts whose next login must confirm its device by an SMS code (loginVerifyImeiCode). */
    private static final Set<String> DEVICE_CHECKS = ConcurrentHashMap.newKeySet();
    /** Account -> the devices it confirmed (imei). */
    private static final Map<String, Set<String>> DEVICES = new ConcurrentHashMap<String, Set<String>>();
    /** QR token -> the login another device waits for. */
    private static final Map<String, QrLogin> QR = new ConcurrentHashMap<String, QrLogin>();

    private static final class QrLogin {
        final String uname;
        volatile boolean confirmed;
        volatile String sessionid;

        QrLogin(String uname) {
            this.uname = uname;
        }
    }

    private PhoneApi() {
    }

    static void register() {
        StubServer.route("do:login", PhoneApi::login);
        StubServer.route("do:login_verify_code", PhoneApi::sendLoginCode);
        StubServer.route("do:check_account_phone", PhoneApi::accountPhone);
        StubServer.route("do:once_login", PhoneApi::oneClickLogin);
        StubServer.route("do:getpwd_mobile_code", PhoneApi::sendResetCode);
        StubServer.route("do:getpwd_mobile_check", PhoneApi::checkResetCode);
        StubServer.route("do:getpwd_mobile_reset", PhoneApi::resetPassword);
        StubServer.route("/v2022/scan_qr_login", PhoneApi::scanQrLogin);
        StubServer.route("do:loginVerifyImeiCode", PhoneApi::verifyDevice);
    }

    /** The account's next password login comes from a device the server does not know (a test's call). */
    public static void checkNewDevice(String uname) {
        DEVICE_CHECKS.add(uname);
    }

    /** The devices the account confirmed. */
    public static Set<String> devices(String uname) {
        Set<String> devices = DEVICES.get(uname);
        return devices == null ? java.util.Collections.<String>emptySet() : devices;
    }

    /** The risk check holds back the account's next password logins (a test's call: a strange device). */
    public static void flagLogins(String uname) {
        FLAGGED.add(uname);
    }

    /**
     * Another device asks to log in as uname and shows this QR token; the logged-in device scans
     * and confirms it. Returns the token.
     */
    public static String requestQrLogin(String uname) {
        String token = "qr" + StubStore.randomHex(8);
        QR.put(token, new QrLogin(uname));
        StubServer.log("QR login for " + uname + " waits: " + token);
        return token;
    }

    /** The session the other device got from a confirmed QR login, or null. */
    public static String qrSession(String token) {
        QrLogin qr = QR.get(token);
        return qr == null ? null : qr.sessionid;
    }

    /**
     * uname + pwd, plus either phone_code + sessionid (a code sent by login_verify_code) or
     * last_id_card. A password login of a flagged account answers 30050020 with what may prove it.
     * A phone code for a number with no account registers one (reg 1).
     */
    static Object login(StubRequest r) {
        String uname = r.param("uname", "");
        String pwd = r.param("pwd", "");
        if (r.param("phone_code") != null) {
            return loginByCode(uname, pwd, r.param("phone_code"), r.param("sessionid", ""));
        }
        if (r.param("last_id_card") != null) {
            return loginByIdCard(uname, pwd, r.param("last_id_card"));
        }
        StubStore.Account account = StubStore.account(uname);
        if (account != null && FLAGGED.contains(uname) && account.pwd.equals(pwd)) {
            StubServer.log("login " + uname + " held back: verify first");
            Map<String, Object> dialog = new LinkedHashMap<String, Object>();
            dialog.put("message", "您的账号在新设备上登录，为保障账号安全，请先完成验证");
            dialog.put("bindPhone", !account.phone.isEmpty());
            dialog.put("bindIdCard", !account.idCard.isEmpty());
            dialog.put("phone", mask(account.phone));
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("dialog", dialog);
            Map<String, Object> answer = LoginApi.error(NEEDS_VERIFY, "账号需要验证");
            answer.put("data", data);
            return answer;
        }
        Object answer = LoginApi.login(r);
        if (account != null && DEVICE_CHECKS.remove(uname) && !account.phone.isEmpty()
                && Integer.valueOf(0).equals(((Map<?, ?>) answer).get("error_code"))) {
            StubStore.sendSmsCode(account.phone);
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) ((Map<?, ?>) answer).get("data");
            data.put("deviceCheck", 1);
            data.put("deviceTips", "您正在新设备上登录，验证码已发送至" + mask(account.phone) + "，请输入验证码完成设备验证");
            StubServer.log("login " + uname + " from a new device: check sent");
        }
        return answer;
    }

    private static Object loginByCode(String uname, String pwd, String code, String sessionid) {
        String phone = SENT.get(sessionid);
        if (phone == null || !StubStore.checkSmsCode(phone, code)) {
            return LoginApi.error(WRONG_CODE, "验证码错误");
        }
        SENT.remove(sessionid);
        StubStore.Account account = StubStore.account(uname);
        if (account == null) {
            account = StubStore.accountByPhone(uname);
        }
        boolean created = false;
        if (account == null && uname.equals(phone)) {
            account = StubStore.addAccount(phone, StubStore.randomHex(4));
            account.phone = phone;
            created = true;
            StubServer.log("registered " + account.uname + " uid " + account.uid + " by SMS");
        }
        if (account == null || !phone.equals(account.phone)) {
            return LoginApi.error(WRONG_CODE, "验证码错误");
        }
        if (!pwd.isEmpty() && !account.pwd.equals(pwd)) {
            return LoginApi.error(LoginApi.WRONG_PASSWORD, "账号或密码错误");
        }
        return proven(account, created);
    }

    private static Object loginByIdCard(String uname, String pwd, String tail) {
        StubStore.Account account = StubStore.login(uname, pwd);
        if (account == null) {
            return LoginApi.error(LoginApi.WRONG_PASSWORD, "账号或密码错误");
        }
        if (account.idCard.length() < 6 || !account.idCard.toUpperCase().endsWith(tail.trim().toUpperCase())) {
            return LoginApi.error(WRONG_CODE, "身份证后六位不正确");
        }
        return proven(account, false);
    }

    /** A proven login: the flag is lifted and a session opens. */
    private static Map<String, Object> proven(StubStore.Account account, boolean created) {
        FLAGGED.remove(account.uname);
        StubServer.log("login " + account.uname + " (verified)");
        Map<String, Object> answer = LoginApi.session(account, StubStore.newSession(account));
        if (created) {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) answer.get("data");
            data.put("reg", 1);
            answer.put("reg", 1);
        }
        return answer;
    }

    /** uname: an account (its bound phone gets the code) or a mobile number (itself). */
    static Object sendLoginCode(StubRequest r) {
        String uname = r.param("uname", "");
        StubStore.Account account = StubStore.account(uname);
        String phone;
        if (account != null) {
            phone = account.phone;
            if (phone.isEmpty()) {
                return LoginApi.error(NO_PHONE, "账号未绑定手机");
            }
        } else if (isMobile(uname)) {
            phone = uname;
        } else {
            return LoginApi.error(LoginApi.NO_ACCOUNT, "账号不存在");
        }
        return codeSent(phone);
    }

    /** uname: an account or a bound number; data.phone is its phone ("" when none is bound). */
    static Object accountPhone(StubRequest r) {
        String uname = r.param("uname", "");
        StubStore.Account account = StubStore.account(uname);
        if (account == null) {
            account = StubStore.accountByPhone(uname);
        }
        if (account == null) {
            return LoginApi.error(LoginApi.NO_ACCOUNT, "账号不存在");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("phone", account.phone);
        return LoginApi.ok(data);
    }

    /** token, op_token, operator: the carrier's token names the SIM's number; its account logs in (made when new). */
    static Object oneClickLogin(StubRequest r) {
        String number;
        try {
            String decoded = new String(Base64.getDecoder().decode(r.param("token", "")), StandardCharsets.UTF_8);
            number = decoded.substring(decoded.indexOf(':') + 1);
        } catch (IllegalArgumentException e) {
            number = "";
        }
        if (!isMobile(number)) {
            return LoginApi.error(BAD_TOKEN, "一键登录校验失败");
        }
        StubStore.Account account = StubStore.accountByPhone(number);
        boolean created = false;
        if (account == null) {
            account = StubStore.addAccount(number, StubStore.randomHex(4));
            if (account == null) {
                return LoginApi.error(LoginApi.NAME_TAKEN, "账号已存在");
            }
            account.phone = number;
            created = true;
            StubServer.log("registered " + number + " uid " + account.uid + " by one-click login");
        }
        StubServer.log("one-click login " + account.uname + " (" + r.param("operator", "") + ")");
        return proven(account, created);
    }

    /** phone: the bound phone, or the account whose phone gets the reset code. */
    static Object sendResetCode(StubRequest r) {
        String value = r.param("phone", "");
        StubStore.Account account = StubStore.account(value);
        if (account == null) {
            account = StubStore.accountByPhone(value);
        }
        if (account == null) {
            return LoginApi.error(LoginApi.NO_ACCOUNT, "账号不存在");
        }
        if (account.phone.isEmpty()) {
            return LoginApi.error(NO_PHONE, "账号未绑定手机");
        }
        return codeSent(account.phone);
    }

    /** phone (the phone, or the send's sessionid) + code: the reset session, answered as sessionid. */
    static Object checkResetCode(StubRequest r) {
        String value = r.param("phone", "");
        String phone = SENT.containsKey(value) ? SENT.get(value) : value;
        StubStore.Account account = StubStore.accountByPhone(phone);
        if (account == null || !StubStore.checkSmsCode(phone, r.param("code", ""))) {
            return LoginApi.error(WRONG_CODE, "验证码错误");
        }
        SENT.values().remove(phone);
        String reset = StubStore.randomHex(16);
        RESETS.put(reset, account.uname);
        Map<String, Object> answer = LoginApi.ok(null);
        answer.put("sessionid", reset);
        return answer;
    }

    /** phpsessid (the reset session) + newpwd. */
    static Object resetPassword(StubRequest r) {
        String pwd = r.param("newpwd", "");
        if (pwd.length() < 6 || pwd.length() > 20) {
            return LoginApi.error(LoginApi.BAD_INPUT, "密码需为6-20位");
        }
        String uname = RESETS.remove(r.param("phpsessid", ""));
        StubStore.Account account = StubStore.account(uname);
        if (account == null) {
            return LoginApi.error(WRONG_CODE, "验证已失效，请重新获取验证码");
        }
        account.pwd = pwd;
        StubServer.log("password of " + uname + " reset");
        Map<String, Object> answer = LoginApi.ok(null);
        answer.put("error_message", "密码重置成功");
        return answer;
    }

    /**
     * token + step. affirm: this device confirms the waiting login (status 101 while the other
     * device has not picked it up); poll: the other device is logged in (100) and the account's
     * other sessions end. An unknown or used token is refused.
     */
    static Object scanQrLogin(StubRequest r) {
        QrLogin qr = QR.get(r.param("token", ""));
        StubStore.Account account = qr == null ? null : StubStore.account(qr.uname);
        if (account == null || qr.sessionid != null) {
            return StubServer.v2Error(QR_EXPIRED, "二维码已失效，请重新扫码");
        }
        String step = r.param("step", "");
        int status;
        if ("affirm".equals(step)) {
            qr.confirmed = true;
            status = 101;
        } else if ("poll".equals(step) && qr.confirmed) {
            StubStore.endSessionsOf(account.uname);
            qr.sessionid = StubStore.newSession(account);
            StubServer.log("QR login of " + account.uname + " confirmed; the other device is in");
            status = 100;
        } else {
            status = 102;
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("scanStatus", status);
        return StubServer.v2(data);
    }

    /**
     * uname, imei, phpsessid, code: the session's account confirms this device with the SMS code
     * of its new-device login. Answered in the raw form {"ret":1|0,"msg":..}.
     */
    static Object verifyDevice(StubRequest r) {
        StubStore.Account account = StubStore.bySession(r.param("phpsessid", ""));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (account == null || !account.uname.equals(r.param("uname", ""))) {
            answer.put("ret", 0);
            answer.put("msg", "登录已失效，请重新登录");
        } else if (!StubStore.checkSmsCode(account.phone, r.param("code", ""))) {
            answer.put("ret", 0);
            answer.put("msg", "验证码错误");
        } else {
            DEVICES.computeIfAbsent(account.uname, k -> ConcurrentHashMap.newKeySet()).add(r.param("imei", ""));
            StubServer.log("device of " + account.uname + " confirmed");
            answer.put("ret", 1);
            answer.put("msg", "验证成功");
        }
        return answer;
    }

    private static Map<String, Object> codeSent(String phone) {
        String sessionid = StubStore.randomHex(16);
        SENT.put(sessionid, phone);
        StubStore.sendSmsCode(phone);
        Map<String, Object> answer = LoginApi.ok(null);
        answer.put("error_message", "验证码已发送至" + mask(phone));
        answer.put("sessionid", sessionid);
        return answer;
    }

    static boolean isMobile(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    static String mask(String phone) {
        return phone == null ? "" : phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }
}
