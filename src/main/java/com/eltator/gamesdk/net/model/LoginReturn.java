/*
 * Session object of a logged-in player. It is filled directly from a do-API answer, or through
 * setInfoBean from a LoginInfoBean. After setInfoBean the fields mirror the bean's data, and the
 * bean itself stays reachable through getInfoBean. bindPhone and fcm are the only fields with
 * setters, so they are the only ones code here can change after login.
 */
package com.eltator.gamesdk.net.model;

import android.content.Context;

import com.eltator.gamesdk.utils.SPUtils;

/**
 * Answer of the do-API logins (login, check_login_phone_code, unlogin), and the type of the
 * session object TwBaseInfo.gSessionObj, which setInfoBean fills from a LoginInfoBean.
 */
public class LoginReturn extends BaseData {
    private String uname;
    private String pwd;
    private String uid;
    private String sessionid;
    private String phone;
    private int bindPhone;
    /** "1" when the real-name check is done. */
    private String fcm;
    private int age;
    private int reg;
    private int cancel_reset_login;
    private String cancel_reset_msg;
    /**
     * Marked transient, so serialization skips it. Only setInfoBean sets it, and a LoginReturn
     * built any other way has it null.
     */
    private transient LoginInfoBean infoBean;

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getPhone() {
        return phone;
    }

    public int getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getFcm() {
        return fcm;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }

    public int getAge() {
        return age;
    }

    public int getReg() {
        return reg;
    }

    public int getCancel_reset_login() {
        return cancel_reset_login;
    }

    public String getCancel_reset_msg() {
        return cancel_reset_msg;
    }

    public LoginInfoBean getInfoBean() {
        return infoBean;
    }

    /**
     * Takes the session from a login answer: the session id from the answer, the account from
     * its data. The session id is kept in the preferences as "sessionid".
     */
    public void setInfoBean(Context context, LoginInfoBean bean) {
        this.infoBean = bean;
        // Taken before the data check, so an answer without data still replaces the session id,
        // with null if the answer has none.
        this.sessionid = bean.getSessionId();
        LoginInfoBean.Data data = bean.getData();
        // With no data the account fields keep their earlier values; only the session id and the
        // preference change.
        if (data != null) {
            this.uname = data.getUname();
            this.pwd = data.getPwd();
            this.uid = data.getUid();
            this.phone = data.getPhone();
            this.bindPhone = data.getBindPhone();
            // Example: data.isFcm() true gives fcm "1", and false gives "0", the same form the
            // do-API answers use.
            this.fcm = data.isFcm() ? "1" : "0";
            this.age = data.getAge();
            this.reg = data.getReg();
            this.cancel_reset_login = data.getCancelResetLogin();
            this.cancel_reset_msg = data.getCancelResetMsg();
        }
        // A null session id is written as "", so the preference always holds a String.
        SPUtils.put(context, "sessionid", sessionid == null ? "" : sessionid);
    }
}
