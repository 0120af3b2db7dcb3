/*
 * Builds MD5 request signatures: filterParams drops empty and signature fields, joinParams sorts
 * keys into key=value pairs joined by &, and sign appends the secret's MD5 and hashes the whole
 * string. Hex output is lowercase, two digits per byte.
 */
package app.payment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUtils {

    /**
     * 由Map集合的键和值拼成一个字符串
     *
     * @param param      Map集合
     * @param shouldSort 是否排序
     * @param encode     是否UrlEncode编码
     * @return 合并的字符串
     */
    public static String joinParams(Map<String, String> param, boolean shouldSort, boolean encode) {
        // Keys are copied so sorting leaves the map alone; with sorting {b=2, a=1} gives
        // "a=1&b=2", without it the map's iteration order decides.
        List<String> keys = new ArrayList<String>(param.keySet());
        if (shouldSort) {
            Collections.sort(keys);
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = param.get(key);
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
            // The & goes only between pairs, so n keys give n-1 separators and an empty map gives
            // "".
            int index = keys.size() - 1;
            sb.append(key).append("=").append(value);
            if (i != index) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    /**
     * 生成签名
     *
     * @param params 参数集合
     */
    public static String sign(Map<String, String> params, String appSecret) {
        params = filterParams(params);
        String str = joinParams(params, true, false);
        // Example: params {a=1} with secret s sign as md5("a=1&" + md5("s")).
        return md5(str + "&" + md5(appSecret));
    }

    public static String md5(String text) {
        // Null gives null; if MD5 or UTF-8 were unavailable, the text is returned unhashed.
        if (text == null) {
            return null;
        }
        String res = text;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(text.getBytes("utf-8"));
            byte[] bytes = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // toHexString drops leading zeros, so byte 0x0A gives "a", padded to "0a", keeping
                // the 16-byte digest at 32 characters.
                if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & bytes[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & bytes[i]));
                }
            }
            res = sb.toString();
        } catch (NoSuchAlgorithmException e) {

        } catch (UnsupportedEncodingException e) {
        }
        return res;
    }

    /**
     * 过滤为空的参数
     */
    public static Map<String, String> filterParams(Map<String, String> paraFilter) {
        Map<String, String> result = new HashMap<String, String>();
        // Always returns a new map, empty for null or empty input; the input is never modified.
        if ((paraFilter == null) || (paraFilter.size() <= 0)) {
            return result;
        }
        for (String key : paraFilter.keySet()) {
            String value = paraFilter.get(key);
            // "signature" and "signMethod" are matched ignoring case.
            if ((value == null) || value.equals("")
                    || key.equalsIgnoreCase("signature")
                    || key.equalsIgnoreCase("signMethod")) {
                continue;
            }
            result.put(key, value);
        }
        return result;
    }
}
