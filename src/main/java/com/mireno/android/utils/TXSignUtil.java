/*
 * Signs RequestParams in place. It can add a timestamp in seconds and the stored token, reads the
 * plain string parameters by reflection, and sorts them by key. It joins them with the method, the
 * URL path and the secret, and puts the lowercase hex MD5 back as "sign". makeSign must therefore
 * run after every other parameter is put and before the request is sent.
 */
package com.mireno.android.utils;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.net.URI;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request: sign = md5(METHOD&PATH&k1=v1&k2=v2...&secret) over the sorted plain string
 * parameters (without "sign"), put into the params as "sign".
 */
public class TXSignUtil {
    private static TXSignUtil instance;

    public static synchronized TXSignUtil getInstance() {
        if (instance == null) {
            instance = new TXSignUtil();
        }
        return instance;
    }

    /**
     * @param addTimestamp also add "timestamp" (seconds) and, when stored and not given, the "token"
     */
    public void makeSign(String url, String method, RequestParams params, String secret, boolean addTimestamp) {
        if (addTimestamp) {
            params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            String token = TXShareFileUtil.getInstance().getString("token", "");
            if (!TextUtils.isEmpty(token) && !params.has("token")) {
                params.put("token", token);
            }
        }
        // The TreeMap copies the parameters and orders them by key, so the string is the same
        // whatever order they were put in. Dropping an earlier sign keeps a re-sign from hashing
        // it.
        TreeMap<String, String> sorted = new TreeMap<>(getUrlParams(params));
        sorted.remove("sign");
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            String text = method + "&" + new URI(url).getPath() + "&" + builder + "&" + secret;
            params.put("sign", md5(text));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> getUrlParams(RequestParams params) {
        try {
            // RequestParams keeps its plain string parameters in a protected map without accessor
            Field field = RequestParams.class.getDeclaredField("urlParams");
            field.setAccessible(true);
            return (Map<String, String>) field.get(params);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
