/*
 * One banner entry with a numeric id, a name and a cover string.
 */
package com.dornevex.app.bean;

public class BannerBean {
    public int id;
    public String name;
    public String cover;
}
