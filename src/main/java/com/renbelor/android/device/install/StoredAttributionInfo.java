/*
 * Saves the install referrer string in default SharedPreferences and gives it back either as a raw
 * query string or parsed into a map of utm_ parameters. When nothing has been saved, both getters
 * fall back to a fixed organic string whose six utm_ parameters are all "Organic". store ignores
 * null, so a null referrer never erases a saved one.
 */
package com.renbelor.android.device.install;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StoredAttributionInfo {
    private static final String STOCKHOLM_ATTRIBUTION_INFO       = "stockholm-attribution-info";
    /**
     * Fallback used when no referrer was saved; parsed it gives six utm_ entries, each mapped to
     * "Organic".
     */
    private static final String STOCKHOLM_ORGANIC_ATTRIBUTION    = "utm_source=Organic"     + "&" +
            "utm_medium=Organic"     + "&" +
            "utm_campaign=Organic"   + "&" +
            "utm_content=Organic"    + "&" +
            "utm_term=Organic"       + "&" +
            "utm_keyword=Organic";

    private static final String TAG                              = getTag();

    public static String getAsQueryParamString(Context context) {
        // get the attribution information from store.
        String attribution = retrieve(context);

        logd("Returning: " + attribution);

        // if this is null then return a default parameter list
        return attribution == null ? STOCKHOLM_ORGANIC_ATTRIBUTION : attribution;
    }

    /**
     * May return null when the saved string holds no utm_ pair, e.g. "foo=bar".
     */
    public static Map<String,String> getAsMap(Context context) {
        // get the attribution information from store.
        String attribution = retrieve(context);

        logd("Returning: " + attribution);

        // if this is null then return a default parameter list
        return parse(attribution == null ? STOCKHOLM_ORGANIC_ATTRIBUTION : attribution);
    }

    public static void store(Context context, String attribution) {
        // Skipping null keeps a referrer saved earlier from being overwritten.
        if (attribution == null) {
            return;
        }
        logd("Storing: " + attribution);
        PreferenceManager.
                getDefaultSharedPreferences(context).
                edit().
                putString(STOCKHOLM_ATTRIBUTION_INFO, attribution).
                apply();
    }

    private static String retrieve(Context context) {
        // The null default marks that no referrer was ever saved, which the getters turn into the
        // organic fallback.
        return PreferenceManager.
                getDefaultSharedPreferences(context).
                getString(STOCKHOLM_ATTRIBUTION_INFO, null);
    }

    // parses utm_ name=value pairs; returns null if none could be parsed
    private static Map<String,String> parse(final String input) {
        Map<String,String> result = new HashMap<>();
        // An empty input splits to one empty piece, which is ignored, so the result is null.
        String[] pairs = input.split("&");
        boolean  parsed = false;
        for (String nvp : pairs) {
            // The limit of 2 keeps any further "=" in the value: "utm_term=a=b" maps utm_term to
            // "a=b"; a piece with no "=" has length 1 and is skipped.
            String[] param = nvp.split("=", 2);
            if (param.length != 2 || !param[0].startsWith("utm_")) {
                logd("Ignoring unparseable line: " + nvp);
                continue;
            }
            parsed = true;
            // A repeated name keeps the last value, since put replaces the earlier one.
            result.put(param[0], param[1]);
        }
        // Returning null rather than an empty map tells callers that nothing usable was parsed.
        if (!parsed) {
            result = null;
        }
        return result;
    }

    // logging stuff
    private static String getTag() {
        String tag = "STO/" + StoredAttributionInfo.class.getSimpleName();
        return tag.length()<=23 ? tag : tag.substring(0,22)+"+";
    }

    private static void logi(String message) {
        Log.i(TAG, message);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd(String message) {
    }

    private static void logd() {
    }

}
