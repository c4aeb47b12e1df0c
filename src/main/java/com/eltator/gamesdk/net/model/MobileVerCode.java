/*
 * getCode exposes the inherited code. getResultCode is overridden to return 0 whatever the server
 * sent, so the code never marks an answer as failed.
 */
package com.eltator.gamesdk.net.model;

/**
 * The upgrade SMS code request (do=getup_mobile_code): code 1 = sent to the bound phone; -16 = no
 * phone bound; else msg says why not. The caller reads the code itself, so every answer that
 * parses goes to onNext.
 */
public class MobileVerCode extends BaseData {

    public int getCode() {
        return code;
    }

    @Override
    public int getResultCode() {
        return 0;
    }
}
