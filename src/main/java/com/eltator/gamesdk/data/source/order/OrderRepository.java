/*
 * Hands every order call straight to one OrderService built in the constructor, so callers reach
 * the network layer through a single shared entry point obtained from provide().
 */
package com.eltator.gamesdk.data.source.order;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.internal.Singleton;

public final class OrderRepository implements OrderDataSource {
    /**
     * The anonymous Singleton supplies of() as the factory; provide() returns whatever its
     * create() yields.
     */
    public static final Singleton<OrderRepository> singleton = new Singleton<OrderRepository>() {
        @Override
        public OrderRepository of() {
            return new OrderRepository();
        }
    };
    public static OrderRepository provide() {
        return singleton.create();
    }
    /**
     * Fixed at construction to an OrderService; every override below only forwards its arguments
     * unchanged.
     */
    public final OrderDataSource dataSource;

    private OrderRepository() {
        dataSource = new OrderService();
    }
    @Override
    public void loadOrder(String userId, String userName, TWPayParams payParams, Contract.LoadOrderCallback callback) {
        dataSource.loadOrder(userId,userName,payParams,callback);
    }

    @Override
    public void loadOrderByChannel(String userId, String userName, String openId, TWPayParams payParams, Contract.LoadOrderCallback callback) {
        dataSource.loadOrderByChannel(userId,userName,openId,payParams,callback);
    }

    @Override
    public void loadPaySwitch(String channelId, String userId, String userName, Contract.LoadPaySwitchCallback callback) {
        dataSource.loadPaySwitch(channelId,userId,userName,callback);
    }

}
