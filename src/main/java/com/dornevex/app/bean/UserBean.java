/*
 * Response in which both code and msg are integers, plus an execution time string.
 */
package com.dornevex.app.bean;

public class UserBean {
    public int code;
    public int msg;
    public String exe_time;
}
