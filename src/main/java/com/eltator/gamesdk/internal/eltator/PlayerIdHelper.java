/*
 * Builds the account-centre player-id label from the uid in TwBaseInfo.gSessionObj, through one
 * eagerly made shared instance.
 */
package com.eltator.gamesdk.internal.eltator;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.gamesdk.status.TwBaseInfo;

/**
 * The player id shown in the account centre: the logged-in account's uid.
 */
public class PlayerIdHelper {
    private static final PlayerIdHelper INSTANCE = new PlayerIdHelper();

    public static PlayerIdHelper getInstance() {
        return INSTANCE;
    }

    /** "玩家ID：<uid>", or "" without a login. */
    public String getPlayerId(Context context) {
        // A missing session object and an empty uid both give "", so the label prefix never
        // appears without an id.
        String uid = TwBaseInfo.gSessionObj == null ? null : TwBaseInfo.gSessionObj.getUid();
        return TextUtils.isEmpty(uid) ? "" : "玩家ID：" + uid;
    }
}
