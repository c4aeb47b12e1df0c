/*
 * Keeps two copies of the saved-account list as JSON files in step. Every public mutator walks
 * both files in the same order: it reads the whole list, changes it in memory and writes it back,
 * so the files hold all the state. The class lock keeps two such cycles in this process from
 * interleaving. read tolerates a missing or corrupt file, and write replaces the whole content.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.eltator.gamesdk.net.model.LoginInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts. Each login is kept twice, as a JSON array of {u, p, s} (newest last): on the
 * shared storage ("SD card", seen by every game of the SDK on the device, filtered by the server
 * before use) and in the game's own files (the inner list). The last account and its password
 * also go to the preferences eltator_account / eltator_password, which the auto-login reads.
 */
public class LoginInfoUtils {
    private static final String SD_DIR = ".eltator";
    private static final String FILE_NAME = "eltator_accounts.json";

    public static synchronized void addLoginInfoToSDCard(Context context, String uname, String pwd, boolean remember) {
        // Nothing is saved without a context or an account name.
        if (context == null || TextUtils.isEmpty(uname)) {
            return;
        }
        // When remember is false or pwd is null, both the entry and the preference store "" as the
        // password.
        String savedPwd = remember && pwd != null ? pwd : "";
        for (File file : new File[]{sdCardFile(context), innerFile(context)}) {
            List<LoginInfo> list = read(file);
            // Removing any earlier entry first keeps one entry per account and moves it to the
            // end: with [a, b], a login as a gives [b, a].
            removeAccount(list, uname);
            list.add(newLoginInfo(uname, savedPwd, remember));
            write(file, list);
        }
        // The preferences are written after both files, even when a file write failed.
        TwUtils.setSharePreferences(context, "eltator_account", uname);
        TwUtils.setSharePreferences(context, "eltator_password", savedPwd);
    }

    public static synchronized List<LoginInfo> getLoginInfoFromSDCard(Context context) {
        return read(sdCardFile(context));
    }

    public static synchronized List<LoginInfo> getInnerLoginInfo(Context context) {
        return read(innerFile(context));
    }

    /**
     * The account of the last login if the list holds it, otherwise the list's first entry; null
     * only for an empty list.
     */
    public static LoginInfo getLastLoginInfo(Context context, List<LoginInfo> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // With no context the search uses "", and lists from read never hold an empty name, so the
        // first entry is returned.
        String last = context == null ? "" : TwUtils.getStringKeyForValue(context, "eltator_account");
        for (LoginInfo info : list) {
            if (info.getU() != null && info.getU().equals(last)) {
                return info;
            }
        }
        // The first entry is the oldest, because saving appends.
        return list.get(0);
    }

    public static synchronized void delAccountFromSDCard(Context context, String uname) {
        for (File file : new File[]{sdCardFile(context), innerFile(context)}) {
            List<LoginInfo> list = read(file);
            // A file is rewritten only when it actually held the name, so deleting an unknown
            // account leaves both files untouched.
            if (removeAccount(list, uname)) {
                write(file, list);
            }
        }
    }

    private static boolean removeAccount(List<LoginInfo> list, String uname) {
        boolean removed = false;
        // Walking backwards means a removal does not shift entries still to be checked, so every
        // duplicate goes. A null uname removes nothing.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (uname != null && uname.equals(list.get(i).getU())) {
                list.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    private static LoginInfo newLoginInfo(String uname, String pwd, boolean remember) {
        JsonObject jo = new JsonObject();
        jo.addProperty("u", uname);
        jo.addProperty("p", pwd);
        jo.addProperty("s", remember);
        // Gson fills LoginInfo from the JSON names u, p and s, the same shape the files hold.
        return new Gson().fromJson(jo, LoginInfo.class);
    }

    private static File sdCardFile(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), SD_DIR);
        // The public folder is used when it exists or can be created. Otherwise the app's external
        // files dir is used, then its internal files dir, each with .eltator below it.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            // No shared storage: the game's external files stand in for it.
            File ext = context.getExternalFilesDir(null);
            dir = new File(ext != null ? ext : context.getFilesDir(), SD_DIR);
            dir.mkdirs();
        }
        return new File(dir, FILE_NAME);
    }

    private static File innerFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    private static List<LoginInfo> read(File file) {
        List<LoginInfo> list = new ArrayList<>();
        // A missing file gives an empty list, not an error.
        if (!file.isFile()) {
            return list;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop repeats because one read may
            // return fewer bytes, and only the off bytes actually read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            // Gson returns null for empty text, so an empty file also yields an empty list.
            JsonArray array = new Gson().fromJson(new String(bytes, 0, off, StandardCharsets.UTF_8), JsonArray.class);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    LoginInfo info = new Gson().fromJson(array.get(i), LoginInfo.class);
                    // Entries without a name are dropped. An element that cannot be mapped throws,
                    // and the catch keeps the entries gathered so far.
                    if (info != null && !TextUtils.isEmpty(info.getU())) {
                        list.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private static void write(File file, List<LoginInfo> list) {
        // FileOutputStream truncates, so the file holds exactly the new list. A failure is only
        // logged, and the caller goes on to the next copy.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new Gson().toJson(list).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
