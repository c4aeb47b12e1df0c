/*
 * The account calls a game makes on the SDK: login, custom login, logout and switching, role
 * reports, gift codes, anti-addiction queries, the account centre, agreement and real-name
 * dialogs, and the game centre, plus isSupportMethod to ask which of these are served.
 */
package com.eltator.game.sdk;

/**
 * The user calls that a game makes on the SDK.
 */
public interface TWUser {

    void exit();

    boolean isSupportMethod(String method);

    void login();

    void loginCustom(String code);

    void logout();

    void submitExtraData(TWUserExtraData extraData);

    void postGiftCode(String giftCode);

    void queryAntiAddiction();

    boolean showAccountCenter();

    void showAgreementDialog();

    void realNameRegister();

    void switchLogin();

    void startGameCenter(String textParam);
}
