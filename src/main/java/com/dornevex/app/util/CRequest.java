/*
 * Splits everything after the first '?' of a URL into name/value pairs, URL-decoding both as
 * UTF-8.
 */
package com.dornevex.app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析URL中的参数
 */
public class CRequest {

    /**
     * @param url 例如 http://host/path?pid=000123&code=abc
     * @return 参数名与参数值，没有参数时为空Map
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no '=', or starting with '=', is skipped. "a=" maps a to "".
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw text, although UTF-8 is always supported.
            return s;
        }
    }
}
