/*
 * Holds five strings about the device that are set only through setters. There are no getters or
 * logic, and any field not assigned stays null.
 */
package com.priberio.decode.scan.model;

/**
 * 手机信息
 */
public class PhoneInfo {
    private String imei;
    private String brand;
    private String model;
    private String ostype;
    private String osVersion;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
