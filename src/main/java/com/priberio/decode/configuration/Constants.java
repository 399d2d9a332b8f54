/*
 * Exposes the device brand and model as static fields, read once when PhoneInfo is first used.
 */
package com.priberio.decode.configuration;

import android.os.Build;

public class Constants {

    public static class PhoneInfo {
        public static String brand = Build.BRAND;
        public static String model = Build.MODEL;
    }
}
