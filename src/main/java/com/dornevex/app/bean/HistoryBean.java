/*
 * History record. HistoryRecyclerAdapter displays pid, addr and create_date, and opens return_url
 * when the row is tapped.
 */
package com.dornevex.app.bean;

import java.io.Serializable;

public class HistoryBean implements Serializable {
    public int id;
    public String pid;
    public String addr;
    public String return_url;
    public String create_date;
}
