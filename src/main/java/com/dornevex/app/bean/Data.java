/*
 * Holds a list of strings, a return URL and two integer time values.
 */
package com.dornevex.app.bean;

import java.util.ArrayList;

public class Data {
    public ArrayList<String> list;
    public String return_url;
    public int sumtime;
    public int time;

}
