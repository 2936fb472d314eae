package com.galrodex.dodsdk.api;

/** 游戏在打开 DodLoginActivity 之前设置的静态配置 */
public class DodCoreConfig {
    /** 登录服务器地址，如 http://host:port */
    public static String ServerUrl;
    /** 防沉迷实名页 */
    public static String FcmUrl;
    /** 防沉迷详情页 */
    public static String FcmDetailUrl;
}
