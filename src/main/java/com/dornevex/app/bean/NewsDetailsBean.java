/*
 * Serializable news detail holding an id, the content text and a creation time.
 */
package com.dornevex.app.bean;

import java.io.Serializable;

public class NewsDetailsBean implements Serializable {
    public int id;
    public String content;
    public String create_time;
}
