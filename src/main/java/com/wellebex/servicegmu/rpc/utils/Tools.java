/*
 * Static helpers for gateway calls: extract the bare host from a URL, percent-encode values, and
 * compute request signatures. Both signature entry points share one HMAC routine, so JSON and form
 * requests with the same inputs get identical signatures.
 */
package com.wellebex.servicegmu.rpc.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 网关请求的工具方法：域名解析、百分号编码与签名
 */
public class Tools {

    /**
     * URL 的域名（不含端口），如 "http://a.b.com:8080/x?y" → "a.b.com"；不带协议的域名原样返回（去掉路径）。
     */
    public static String getHostName(String url) {
        if (url == null) {
            return null;
        }
        String rest = url;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
        }
        // Cutting at each of /, ? and # in turn keeps the text before the earliest of them, and
        // the @ step then drops user info: "u:p@h:81/x" becomes "u:p@h:81", then "h:81", then "h".
        for (char c : new char[]{'/', '?', '#'}) {
            int i = rest.indexOf(c);
            if (i >= 0) {
                rest = rest.substring(0, i);
            }
        }
        int at = rest.lastIndexOf('@');
        if (at >= 0) {
            rest = rest.substring(at + 1);
        }
        int colon = rest.indexOf(':');
        return colon >= 0 ? rest.substring(0, colon) : rest;
    }

    /**
     * RFC 3986 编码（UTF-8）：空格为 %20，* 为 %2A，~ 不编码
     */
    public static String percentEncode(String value) throws UnsupportedEncodingException {
        if (value == null) {
            return "";
        }
        // URLEncoder produces form encoding, so it is adjusted afterwards: "a b*~" encodes to
        // "a+b*%7E" and ends as "a%20b%2A~"; a literal + in the input is already %2B and so never
        // becomes a space.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /**
     * JSON 请求的签名
     *
     * @param body json 正文，无正文为 null
     * @param canonicalizedQueryString 排序后的查询串，其中 &amp; 与 = 已编码为 %26 / %3D
     */
    public static String getSignatureJson(String method, String path, String body, String canonicalizedQueryString, String secret) throws Exception {
        return sign(method, path, body, canonicalizedQueryString, secret);
    }

    /**
     * 表单请求的签名；body 为按 key=value 排序、以 &amp; 连接的表单，无正文为 null
     */
    public static String getSignatureForm(String method, String path, String body, String canonicalizedQueryString, String secret) throws Exception {
        return sign(method, path, body, canonicalizedQueryString, secret);
    }

    /**
     * Base64url（无填充）的 HMAC-SHA1(secret, METHOD&amp;path&amp;query&amp;body)，与 LightRequestHelper 的签名同一算法；
     * query 为签名前的查询串（还原 %26 / %3D），无正文时 body 为空串。结果可直接拼进 URL。
     */
    private static String sign(String method, String path, String body, String query, String secret) throws Exception {
        // GET with path "/p", query "x%3D1%26y%3D2" and no body signs the text "GET&/p&x=1&y=2&".
        String plainQuery = query == null ? "" : query.replace("%26", "&").replace("%3D", "=");
        String text = method + "&" + path + "&" + plainQuery + "&" + (body == null ? "" : body);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((secret == null ? "" : secret).getBytes("UTF-8"), "HmacSHA1"));
        byte[] raw = mac.doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(raw, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
