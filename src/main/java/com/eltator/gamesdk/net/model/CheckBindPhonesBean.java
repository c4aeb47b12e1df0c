/*
 * Overrides getResultCode to always return 0, so the generic success check passes. The server's
 * real code is read through getCode instead.
 */
package com.eltator.gamesdk.net.model;

/**
 * Whether the account may be upgraded (do=checkBindPhones): code 1 = a phone is bound, go on;
 * -16 = bind a phone first; else msg says why not. The caller reads the code itself, so every
 * answer that parses goes to onNext.
 */
public class CheckBindPhonesBean extends BaseData {

    public int getCode() {
        return code;
    }

    @Override
    public int getResultCode() {
        return 0;
    }
}
