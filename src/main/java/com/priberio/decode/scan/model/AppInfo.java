/*
 * Holds four strings that are set only through setters. There are no getters or logic, and any
 * field left unset stays null.
 */
package com.priberio.decode.scan.model;

/**
 * App 信息
 */
public class AppInfo {
    private String lang;
    private String packagename;
    private String sunkey;
    private String userName;

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setSunkey(String sunkey) {
        this.sunkey = sunkey;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
