/*
 * Static helpers for request signing. Parameters are flattened into a key-sorted key-value string,
 * and text is hashed into a lowercase hex MD5 digest. Values can be URL-encoded as UTF-8. The only
 * shared state is the read-only hex lookup table.
 */
package com.taldavio.adcloudcp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 功能描述：
 * token 工具类。createToken 取字符串的 md5：32 位小写十六进制摘要。buildSignString 拼出参数的
 * 签名串（按 key 排序，key 紧跟 value，值为空的项略过），调用方再把签名串交给 createToken。
 */
public class TokenUtil {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String createToken(String text) {
        return md5(text);
    }

    /** 字符串按 UTF-8 取 md5，返回 32 位小写十六进制 */
    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            char[] hex = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0x0f after the shift undoes the sign extension of negative bytes.
                // Byte 0xA3 (-93) shifted right by 4 gives -6, and -6 & 0x0f is 10, which maps to
                // 'a'. The low nibble 3 maps to '3', so the byte becomes "a3".
                hex[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, so callers of createToken never
            // declare or catch them.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 按 key 排序，依次拼接 key 和 value；值为 null 或空串的项不参与 */
    public static String buildSignString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap orders keys by natural String order, whatever the order of the
        // input map. For {b=2, a=1, c=""} the result is "a1b2", with c dropped because its value
        // is empty.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            String value = entry.getValue();
            if (value != null && value.length() > 0) {
                sb.append(entry.getKey()).append(value);
            }
        }
        return sb.toString();
    }

    /** 参数值按 UTF-8 做 URL 编码 */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
