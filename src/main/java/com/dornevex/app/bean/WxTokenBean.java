/*
 * Holds an openid and an access_token string.
 */
package com.dornevex.app.bean;

public class WxTokenBean {
    public String openid;
    public String access_token;
}
