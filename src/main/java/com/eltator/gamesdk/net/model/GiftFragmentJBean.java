/*
 * data is the list of GiftDatas, one per gift bag, in the order the server sent them.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * The gift bags of the game with the player's claims (do=gamecode).
 */
public class GiftFragmentJBean extends BaseData {
    private List<GiftDatas> data;

    public List<GiftDatas> getData() {
        return data;
    }
}
