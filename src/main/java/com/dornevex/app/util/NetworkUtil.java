/*
 * Returns a dotted IPv4 address for the device. It prefers the Wi-Fi connection's address and
 * otherwise takes the first non-loopback IPv4 address across the network interfaces, in
 * enumeration order.
 */
package com.dornevex.app.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 获取本机IP地址
 */
public class NetworkUtil {

    /**
     * WiFi连接时取WiFi的地址，否则取第一个非回环的IPv4地址，都没有时返回null
     */
    public static String getIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // An address of 0 means Wi-Fi is not connected or has no address yet.
        if (info != null && info.getIpAddress() != 0) {
            int ip = info.getIpAddress();
            // The int holds the bytes lowest-first. Example: 0x0501A8C0 gives C0=192, A8=168,
            // 01=1, 05=5, which is 192.168.1.5.
            return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
        }
        try {
            // Covers mobile data or other interfaces. IPv6 and loopback addresses are skipped, and
            // the first match ends the search.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
