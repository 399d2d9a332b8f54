/*
 * News list item. It is Serializable so that NewsRecyclerAdapter can pass it as an intent extra.
 */
package com.dornevex.app.bean;

import java.io.Serializable;

public class NewsBean implements Serializable {
    public int id;
    public String name;
    public String create_time;
}
