package com.obdalin.mall.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Signs request parameters before they are posted.
 * <p>
 * signJsonNotContainList returns a signed COPY of the given object (the given object is not
 * changed): every key of the original is copied, then "sign" is added, whose value is
 * <pre>
 *   sign = lowercase hex MD5 of the UTF-8 bytes of "k1=v1&amp;k2=v2&amp;...&amp;kn=vn"
 * </pre>
 * where k1..kn are the keys of the original sorted ascending (String order), leaving out the
 * key "sign" itself and every key whose value is a JSONObject or a JSONArray; each vi is the
 * value as String.valueOf gives it (strings as they are, without quotes). No key is appended
 * to the string. With no plain keys the string is empty. Returns null if the copy fails.
 */
public class SignUtils {

    public static JSONObject signJsonNotContainList(JSONObject jsonObject) {
        try {
            JSONObject signed = new JSONObject();
            List<String> keys = copyIterator(jsonObject.keys());
            Collections.sort(keys);
            StringBuilder sb = new StringBuilder();
            for (String key : keys) {
                Object value = jsonObject.get(key);
                signed.put(key, value);
                if ("sign".equals(key) || value instanceof JSONObject || value instanceof JSONArray) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(key).append("=").append(String.valueOf(value));
            }
            signed.put("sign", Utils.md5(sb.toString()));
            return signed;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<String> copyIterator(Iterator<String> iterator) {
        List<String> list = new ArrayList<String>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }
}
