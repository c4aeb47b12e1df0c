/*
 * A no-op TWPay: pay does nothing and isSupportMethod returns true for any method name.
 */
package com.eltator.core;

import com.eltator.game.sdk.TWPay;
import com.eltator.game.sdk.TWPayParams;

@Deprecated
public class StubPay implements TWPay {

    @Override
    public void pay(TWPayParams params) {

    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }
}
