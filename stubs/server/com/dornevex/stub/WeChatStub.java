/*
 * Stand-in for WeChat's OAuth endpoints at api.weixin.qq.com (sns/oauth2/access_token and
 * sns/userinfo), the sign-in service WXEntryActivity calls. HTTPS on 127.0.0.1:443 with the PKCS12
 * key store named by the system properties stub.keystore and stub.storepass; the JVM resolves
 * api.weixin.qq.com to 127.0.0.1 through -Djdk.net.hosts.file and trusts the certificate through
 * its trust store (-Djavax.net.ssl.trustStore). A code gives a token for the user "openid_<code>".
 */
package com.dornevex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers WeChat's OAuth token and user-info calls from an in-memory token map; unlike WeChat,
 * appid, secret and grant_type are ignored and only the code is checked.
 */
public class WeChatStub {

    private static HttpsServer server;
    // access_token -> 用户资料
    private static final Map<String, JsonObject> profiles = new HashMap<>();

    static synchronized void start() throws IOException, GeneralSecurityException {
        if (server != null) {
            return;
        }
        String store = System.getProperty("stub.keystore");
        if (store == null) {
            throw new IllegalStateException("system property stub.keystore is not set");
        }
        char[] pass = System.getProperty("stub.storepass", "").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/sns/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> p = StubServer.form(ex.getRequestURI().getRawQuery());
                p.putAll(StubServer.form(StubServer.body(ex)));
                String path = ex.getRequestURI().getPath();
                if (path.equals("/sns/oauth2/access_token")) {
                    StubServer.json(ex, token(p.get("code")));
                } else if (path.equals("/sns/userinfo")) {
                    StubServer.json(ex, userInfo(p.get("access_token"), p.get("openid")));
                } else {
                    StubServer.send(ex, 404, "text/plain", "not found");
                }
            }
        });
        s.start();
        server = s;
    }

    /**
     * Unlike WeChat, one code can be exchanged again and again for fresh tokens, and the reply has
     * no refresh_token.
     */
    private static JsonObject token(String code) {
        if (code == null || code.isEmpty() || code.equals("bad")) {
            return error(40029, "invalid code");
        }
        JsonObject u = new JsonObject();
        u.addProperty("openid", "openid_" + code);
        u.addProperty("nickname", "微信用户" + code);
        u.addProperty("sex", 1);
        u.addProperty("province", "广东");
        u.addProperty("city", "深圳");
        u.addProperty("country", "中国");
        u.addProperty("headimgurl", StubServer.base + "uploads/avatar.png");
        u.add("privilege", new JsonArray());
        u.addProperty("unionid", "unionid_" + code);
        String token = "wx_token_" + UUID.randomUUID().toString().replace("-", "");
        // Tokens are never removed, so the 7200-second expiry given in the reply is not enforced
        // as WeChat does.
        profiles.put(token, u);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("openid", "openid_" + code);
        o.addProperty("scope", "snsapi_userinfo");
        return o;
    }

    private static JsonObject userInfo(String token, String openid) {
        JsonObject u = profiles.get(token);
        if (u == null) {
            return error(40001, "invalid credential, access_token is invalid");
        }
        return u.get("openid").getAsString().equals(openid) ? u : error(40003, "invalid openid");
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }
}
