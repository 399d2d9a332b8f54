/*
 * One page of HistoryBean records; current_page and per_page arrive as strings, while last_page
 * and total are integers.
 */
package com.dornevex.app.bean;

import java.util.ArrayList;

public class HistoryListBean {
    public String current_page;
    public ArrayList<HistoryBean> data;
    public int last_page;
    public String per_page;
    public int total;
}
