package com.dornevex.app.bean;

import java.io.Serializable;

/**
 * A status-only envelope with the same fields as CodePromptBean.
 */
public class SweepCodeBean implements Serializable {
    public int code;
    public String msg;
    public String exe_time;
}
