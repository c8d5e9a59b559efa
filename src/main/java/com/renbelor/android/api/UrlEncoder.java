/*
 * Joins a parameter map into one form-encoded string, encoding every key and value as UTF-8 with
 * java.net.URLEncoder, in the map's own iteration order.
 */
package com.renbelor.android.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form-encodes API parameters for a POST body.
 */
class UrlEncoder {

    /**
     * Gives "key=value&..." with both sides URL-encoded as UTF-8. A null value is sent as an empty
     * value, as GET does; a null map gives an empty body.
     */
    static String format(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            // The separator goes before every pair except the first; since each pair appends at
            // least '=', a non-empty builder always means a pair was written. Example: {name=a&b,
            // none=null} gives name=a%26b&none= in that iteration order.
            if (body.length() != 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return body.toString();
    }
}
