package com.eltator.adv;

/**
 * 广告sdk的构建配置类
 */
public final class AdvBuildConfig {

    /**
     * 包名
     */
    public static final String PACKAGE_NAME = "com.eltator.adv";

    /**
     * 是否调试
     */
    public static final boolean DEBUG = false;

    /**
     * 空字符串
     */
    public static final String EMPTY_STRING = "";

    /**
     * 无效值
     */
    public static final int INVALID_VALUE = -1;

    /**
     * 产品风味
     */
    public static final String FLAVOR_DEMO = "demo";

    /**
     * 构建类型
     */
    public static final String BUILD_TYPE_RELEASE = "release";

}
