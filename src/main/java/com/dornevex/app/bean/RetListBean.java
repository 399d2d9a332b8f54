/*
 * Generic response with a code, a message and untyped JSON data; UserInfoActivity treats code 0 as
 * success.
 */
package com.dornevex.app.bean;

import com.google.gson.JsonElement;

public class RetListBean {
    public int code;
    public String msg;
    public String exe_time;
    public JsonElement data;
}
