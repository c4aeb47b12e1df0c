/*
 * A Serializable, read-only record of one gift bag. Most fields are strings as sent, including the
 * stock count.
 */
package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * One gift bag of the game (do=gamecode): name, content, stock left (num), end date, icon, whether
 * the player has claimed it (had 1) and then its code, the gift's id (hd) and how to use it. Also
 * posted on EventBus when claimed, so the claimed-codes tab reloads.
 */
public class GiftDatas implements Serializable {
    private String hd;
    private String name;
    private String content;
    /**
     * A string, so a count such as "12" has to be parsed before any arithmetic.
     */
    private String num;
    private String e_date;
    private String img;
    /**
     * A key missing from the answer leaves 0 here.
     */
    private int had;
    private String code;
    private String usage;

    public String getHd() {
        return hd;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getNum() {
        return num;
    }

    public String getE_date() {
        return e_date;
    }

    public String getImg() {
        return img;
    }

    public int getHad() {
        return had;
    }

    public String getCode() {
        return code;
    }

    public String getUsage() {
        return usage;
    }
}
