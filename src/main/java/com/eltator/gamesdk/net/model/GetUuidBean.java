/*
 * data is a list of LoginInfo, so these entries compare and hash by user name.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * Answer of the do-API "getuuid": the accounts logged in on this device, as saved-account entries.
 */
public class GetUuidBean extends BaseData {
    private List<LoginInfo> data;

    public List<LoginInfo> getData() {
        return data;
    }
}
