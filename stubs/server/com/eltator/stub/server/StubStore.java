package com.eltator.stub.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the stand-in server remembers, in memory: accounts, sessions and SMS codes. Each area adds
 * what it needs in small methods of its own.
 */
public final class StubStore {

    /** A player account. */
    public static final class Account {
        public final String uid;
        public final String uname;
        public volatile String pwd;
        public volatile String phone = "";
        public volatile String realName = "";
        public volatile String idCard = "";

        Account(String uid, String uname, String pwd) {
            this.uid = uid;
            this.uname = uname;
            this.pwd = pwd;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger NEXT_UID = new AtomicInteger(100001);
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<String, Account>();
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<String, String>();

    private StubStore() {
    }

    /** A new account, or null when the name is taken. */
    public static Account addAccount(String uname, String pwd) {
        Account account = new Account(String.valueOf(NEXT_UID.getAndIncrement()), uname, pwd);
        return ACCOUNTS.putIfAbsent(uname, account) == null ? account : null;
    }

    public static Account account(String uname) {
        return uname == null ? null : ACCOUNTS.get(uname);
    }

    public static Account accountByPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (Account account : ACCOUNTS.values()) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /** The account when uname and pwd match one, else null. */
    public static Account login(String uname, String pwd) {
        Account account = account(uname);
        return account != null && account.pwd.equals(pwd) ? account : null;
    }

    /** A new session id for the account. */
    public static String newSession(Account account) {
        String sessionid = randomHex(16);
        SESSIONS.put(sessionid, account.uname);
        return sessionid;
    }

    /** The account of a session id (sent back as phpsessid), or null. */
    public static Account bySession(String sessionid) {
        String uname = sessionid == null ? null : SESSIONS.get(sessionid);
        return uname == null ? null : ACCOUNTS.get(uname);
    }

    public static void endSession(String sessionid) {
        if (sessionid != null) {
            SESSIONS.remove(sessionid);
        }
    }

    /** Makes a 6-digit code for the phone and writes it to the server's log (the "SMS"). */
    public static String sendSmsCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS_CODES.put(phone, code);
        StubServer.log("SMS to " + phone + ": code " + code);
        return code;
    }

    /** True when code is the last one sent to the phone; a matching code is used up. */
    public static boolean checkSmsCode(String phone, String code) {
        return phone != null && code != null && SMS_CODES.remove(phone, code);
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** Forgets everything (between tests). */
    public static void clear() {
        ACCOUNTS.clear();
        SESSIONS.clear();
        SMS_CODES.clear();
    }

    /** Deletes the account and ends its sessions; false when there is none. */
    public static boolean removeAccount(String uname) {
        if (uname == null || ACCOUNTS.remove(uname) == null) {
            return false;
        }
        SESSIONS.values().removeIf(uname::equals);
        return true;
    }

    /**
     * Moves an account to a new name and password (same uid, phone and real name) and ends its
     * sessions; null when the old one is unknown or the new name is taken.
     */
    public static Account renameAccount(String uname, String newName, String newPwd) {
        Account old = account(uname);
        if (old == null || ACCOUNTS.containsKey(newName)) {
            return null;
        }
        Account moved = new Account(old.uid, newName, newPwd);
        moved.phone = old.phone;
        moved.realName = old.realName;
        moved.idCard = old.idCard;
        if (ACCOUNTS.putIfAbsent(newName, moved) != null) {
            return null;
        }
        removeAccount(uname);
        return moved;
    }

    /** The SMS code last sent to the phone and not yet used, or null (what the player reads). */
    public static String smsCode(String phone) {
        return phone == null ? null : SMS_CODES.get(phone);
    }

    /** Ends every session of the account (a login elsewhere takes its place). */
    public static void endSessionsOf(String uname) {
        if (uname != null) {
            SESSIONS.values().removeIf(uname::equals);
        }
    }
}
