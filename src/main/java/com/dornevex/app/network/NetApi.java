/*
 * Central table of server endpoints and request parameter names. Every URL constant is built by
 * appending a relative path to one base address, so changing the base moves all endpoints
 * together.
 */
package com.dornevex.app.network;

/**
 * 服务器接口地址与参数名。
 * 服务器地址取自系统属性 dornevex.server，默认本机 http://127.0.0.1:8088/
 */
public class NetApi {

    /**
     * Read once, when the class is initialised. Setting the property after NetApi is first used
     * has no effect. Because paths are appended with no separator, the value must end with "/".
     */
    private static final String BASE_URL = System.getProperty("dornevex.server", "http://127.0.0.1:8088/");

    //参数名
    public static final String ACCESS_TOKEN_KEY = "access_token";
    public static final String ACCESS_TOKEN_VALUE = "dornevex_app_token";
    public static final String IP_KEY = "ip";
    public static final String PID_KEY = "pid";
    public static final String USER_ID_KEY = "user_id";
    public static final String ARTICLE_KEY = "article_id";

    //过渡提示数据
    public static final String GET_PROMPT = BASE_URL + "api/code/prompt";
    //验证扫码结果
    public static final String CHECK_NUMBER = BASE_URL + "api/code/check";
    //扫码历史记录
    public static final String GET_CODE_HISTORY = BASE_URL + "api/code/history";
    //新闻列表
    public static final String GET_NEWS = BASE_URL + "api/article/list";
    //轮播
    public static final String GET_BANNER = BASE_URL + "api/article/banner";
    //新闻详情
    public static final String GET_NEWS_DETAILS = BASE_URL + "api/article/details";
    //个人信息
    public static final String GET_USER_INFO = BASE_URL + "api/user/info";
    //修改个人信息
    public static final String UPDATE_USER_INFO = BASE_URL + "api/user/update";
    //微信登录
    public static final String WX_LOGIN = BASE_URL + "api/user/wxlogin";
    //轮播图片地址前缀
    public static final String urlImage = BASE_URL + "uploads/";
}
