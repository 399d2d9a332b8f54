/*
 * Response envelope with a code, a message, an execution time and a list of BannerBean entries.
 */
package com.dornevex.app.bean;

import java.util.ArrayList;

public class BannerAllBean {
    public int code;
    public String msg;
    public String exe_time;
    public ArrayList<BannerBean> data;
}
