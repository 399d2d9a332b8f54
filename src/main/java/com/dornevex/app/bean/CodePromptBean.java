package com.dornevex.app.bean;

import java.io.Serializable;

/**
 * The prompt response: msg carries the Data JSON that HomeActivity parses.
 */
public class CodePromptBean implements Serializable {
    public int code;
    public String msg;
    public String exe_time;
}
