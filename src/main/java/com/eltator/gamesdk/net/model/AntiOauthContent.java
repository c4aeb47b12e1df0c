/*
 * A plain Serializable holder, so it can be put into an Intent or Bundle. Each field is the label
 * of one button of the limit dialog.
 */
package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * The buttons of the anti-addiction limit dialog, as the server sends them with an order limit.
 * An empty label hides its button.
 */
public class AntiOauthContent implements Serializable {
    private String nameFcm;
    private String appLogout;
    private String userLogout;
    private String userBack;

    /**
     * Returns the label as sent. A null or empty value is the case that hides the matching button.
     */
    public String getNameFcm() {
        return nameFcm;
    }

    public String getAppLogout() {
        return appLogout;
    }

    public String getUserLogout() {
        return userLogout;
    }

    public String getUserBack() {
        return userBack;
    }
}
