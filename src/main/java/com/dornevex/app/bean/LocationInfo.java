package com.dornevex.app.bean;

/**
 * Result passed to CallbackLocationListener.onLocationSuceess. Coordinates are doubles and address
 * is text.
 */
public class LocationInfo {
    public double latitude;//纬度
    public double longitude;//经度
    public String address;//地址
}
