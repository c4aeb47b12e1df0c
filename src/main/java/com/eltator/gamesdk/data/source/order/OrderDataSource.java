/*
 * Declares the asynchronous order calls: create an order, create one through a channel with a
 * separate openId, and read the pay switch, each answering through a Contract callback.
 */
package com.eltator.gamesdk.data.source.order;

import com.eltator.game.sdk.TWPayParams;

public interface OrderDataSource {
     void loadOrder(String userId, String userName, TWPayParams payParams, final Contract.LoadOrderCallback callback);
     void loadOrderByChannel(String userId, String userName, String openId, TWPayParams payParams, final Contract.LoadOrderCallback callback);
     void loadPaySwitch(String channelId, String userId, String userName, Contract.LoadPaySwitchCallback callback);
}
