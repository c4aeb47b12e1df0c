/*
 * Callback interfaces for the order requests. LoadOrderCallback has two result methods that both
 * receive a full GetOrderResult, besides onDataNotAvailable, which carries only a code and
 * message.
 */
package com.eltator.gamesdk.data.source.order;

import com.eltator.gamesdk.net.model.GetOrderResult;
import com.eltator.gamesdk.net.model.SwitchPlatformBean;

/**
 * Callbacks of the order requests.
 */
public class Contract {

    public interface LoadOrderCallback {
        void onGetOrderSuccess(GetOrderResult getOrderResult);

        void onGetOrderFailData(GetOrderResult getOrderResult);

        void onDataNotAvailable(int code, String message);
    }

    public interface LoadPaySwitchCallback {
        void onPaySwitch(SwitchPlatformBean switchPlatformBean);

        void onDataNotAvailable(int code, String message);
    }
}
