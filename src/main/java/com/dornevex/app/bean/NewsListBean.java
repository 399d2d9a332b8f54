/*
 * One page of NewsBean items, with the same paging fields as HistoryListBean.
 */
package com.dornevex.app.bean;

import java.util.ArrayList;

public class NewsListBean {
    public String current_page;
    public ArrayList<NewsBean> data;
    public int last_page;
    public String per_page;
    public int total;
}
