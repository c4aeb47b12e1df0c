/*
 * Reads the channel config number from the app's manifest meta-data through TWHttpUtils on every
 * call, with nothing cached, and tells whether the channel runs as the SDK's own platform.
 */
package com.eltator.gamesdk.manager;

import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TWHttpUtils;

/**
 * The channel configuration, from the manifest meta-data ELTATOR_CHANNEL_CONFIG: 0 (absent) a
 * plain channel, 1 a channel that runs as the SDK's own platform (saved accounts, own pay
 * results, own screens), 2 a channel without the SDK's own brand material.
 */
public class ChannelControlManager {

    public static int getChannelConfigured() {
        return TWHttpUtils.getIntFromMetaData(TwBaseInfo.gContext, "ELTATOR_CHANNEL_CONFIG");
    }

    public static boolean isEltator() {
        // True only for 1; 0 and 2 both give false.
        return getChannelConfigured() == 1;
    }
}
