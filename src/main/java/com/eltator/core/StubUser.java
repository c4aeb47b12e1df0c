/*
 * Implements TWUser with empty bodies for every void method, so login, logout, exit and the rest
 * do nothing. isSupportMethod returns true for any name.
 */
package com.eltator.core;

import com.eltator.game.sdk.TWUser;
import com.eltator.game.sdk.TWUserExtraData;

@Deprecated
public class StubUser implements TWUser {
    @Override
    public void exit() {

    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }

    @Override
    public void login() {

    }

    @Override
    public void loginCustom(String code) {

    }

    @Override
    public void logout() {

    }

    @Override
    public void submitExtraData(TWUserExtraData extraData) {

    }

    @Override
    public void postGiftCode(String giftCode) {

    }

    @Override
    public void queryAntiAddiction() {

    }

    /**
     * Returns true although nothing is shown, so a caller checking the result sees success.
     */
    @Override
    public boolean showAccountCenter() {
        return true;
    }

    @Override
    public void showAgreementDialog() {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void switchLogin() {

    }

    @Override
    public void startGameCenter(String textParam) {

    }
}
