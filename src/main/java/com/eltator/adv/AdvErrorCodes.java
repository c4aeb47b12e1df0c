package com.eltator.adv;

/**
 * 错误码
 */
public class AdvErrorCodes {

    /**
     * Each constant's name carries its value, so renumbering means renaming.
     */
    public static final int ERROR_CODE_MINUS_100 = -100;

    public static final int ERROR_CODE_MINUS_101 = -101;

    public static final int ERROR_CODE_MINUS_102 = -102;



}
