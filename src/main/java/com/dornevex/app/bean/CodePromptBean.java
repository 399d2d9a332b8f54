package com.dornevex.app.bean;

import java.io.Serializable;

/**
 * A status-only response with no payload. It is Serializable so it can travel in an intent.
 */
public class CodePromptBean implements Serializable {
    public int code;
    public String msg;
    public String exe_time;
}
