/*
 * A Serializable tree: a message and a button that holds the user_back label. AuthenticationBean
 * carries it as data_tips so it can be passed on to a dialog.
 */
package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * The server's "dialog data" tip: a message and the text of its button.
 */
public class DialogDataTipsBean implements Serializable {
    private String msge;
    private Button button;

    public String getMsge() {
        return msge;
    }

    public Button getButton() {
        return button;
    }

    public static class Button implements Serializable {
        private String user_back;

        public String getUser_back() {
            return user_back;
        }
    }
}
