package com.dornevex.app.bean;

import java.io.Serializable;

/**
 * The scan check response, with the same fields as CodePromptBean: msg is the result page URL.
 */
public class SweepCodeBean implements Serializable {
    public int code;
    public String msg;
    public String exe_time;
}
