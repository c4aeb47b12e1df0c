/*
 * getCode reads the gift code through the nested Data. It returns null when data is absent,
 * instead of throwing.
 */
package com.eltator.gamesdk.net.model;

/**
 * A claimed gift's code (do=get_gamecode): {"code":0,"msg":"","data":{"code":"..."}}. The top-level
 * "code" is the answer's code (BaseData), so the gift code sits in data.
 */
public class GiftCodeJBean extends BaseData {
    private Data data;

    public String getCode() {
        return data == null ? null : data.code;
    }

    public static class Data {
        private String code;
    }
}
