/*
 * Performs one HTTP GET or POST request as a Runnable, so the caller decides which thread runs it.
 * The Builder collects domain, path, parameters or JSON, headers, callback and timeouts, and
 * build() fills in defaults before the private constructor copies them. run() builds the URL, sets
 * the method, headers, body and timeouts, and reads the whole response into a string. It then
 * fills the outbound object from that JSON and reports success, or reports failure for any
 * exception, always closing the stream and disconnecting at the end.
 */
package com.renbelor.android.api;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.renbelor.android.BuildConfig;
import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.util.JsonConvertible;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ApiClient<T extends JsonConvertible<T>> implements Runnable {

    private static final String TAG = getTag();

    /**
     * The client holds the builder's own parameter and header map objects, not copies.
     */
    private String mApiDomain, mApiName;
    private ApiMethod mMethod;
    private Map<String, String> mHeaderSet;
    private Map<String, String> mApiParameters;
    private String mJsonParameters;
    private Object mInboundObject;
    private T mOutboundObject;
    private ApiCallbacks<T> mCallback;
    private ApiTimeoutStrategy mTimeoutStrategy;

    private ApiClient() {
        // Disallow calling constructor directly
    }

    /**
     * Receives values after build() has applied its defaults, so mMethod is GET or POST and
     * mTimeoutStrategy is never null here.
     */
    private ApiClient(Builder<T> builder) {
        mApiDomain = builder.mApiDomain;
        mApiName = builder.mApiName;
        mApiParameters = builder.mApiParameters;
        mJsonParameters = builder.mJsonParameters;
        mMethod = builder.mMethod;
        mHeaderSet = builder.mHeaderSet;
        mInboundObject = builder.mInboundObject;
        mOutboundObject = builder.mOutboundObject;
        mCallback = builder.mCallback;
        mTimeoutStrategy = builder.mTimeoutStrategy;
    }

    /**
     * Each slash-separated piece of mApiName is appended to the domain as a path segment, and for
     * GET every parameter becomes a query parameter. Example: name users/list with parameter
     * page=2 yields the domain path followed by /users/list?page=2. With several parameters, the
     * query order follows HashMap iteration, not the order they were added.
     */
    private URL buildApiUrl() {
        Uri.Builder urlUriBuilder = Uri.parse(mApiDomain).buildUpon();
        String[] apiNameParts = mApiName.split("/");
        for (String part : apiNameParts) {
            urlUriBuilder.appendPath(part);
        }

        if (mMethod == ApiMethod.GET) {
            if (mApiParameters != null && mApiParameters.size() != 0) {
                Uri baseApiUri = Uri.parse(urlUriBuilder.build().toString());
                Uri.Builder urlUriBuilder2 = baseApiUri.buildUpon();
                for (String key : mApiParameters.keySet()) {
                    String value = mApiParameters.get(key);
                    // A null value becomes empty, so the key still appears as key=.
                    if (value == null) value = "";
                    urlUriBuilder2.appendQueryParameter(key, value);
                }
                urlUriBuilder = urlUriBuilder2;
            }
        }
        String apiUrlString = urlUriBuilder.build().toString();
        URL url = null;
        // If the string is not a valid URL, the error is logged and sent to Crashlytics, and null
        // is returned.
        try {
            url = new URL(apiUrlString);
        } catch (Exception e) {
            logd("URL[" + apiUrlString + "] building failed: " + e.getLocalizedMessage());
            if (!DeviceInfo.getInstance().isProdBuild())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        return url;
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        try {
            URL url = buildApiUrl();
            logd("URL generated. apiUrl = " + url.toString());
            conn = (HttpURLConnection) url.openConnection();
            /*
             * Set Method
             */
            conn.setRequestMethod(mMethod.getMethodAsString());
            /*
             * Set Headers
             */
            if (mHeaderSet != null && mHeaderSet.size() != 0) {
                // Headers go out in map order; a repeated addHeader call for the same key has
                // already replaced the earlier value in the Builder.
                for (String key : mHeaderSet.keySet()) {
                    conn.setRequestProperty(key, mHeaderSet.get(key));
                }
            }
            /*
             * Prepare POST Data
             */
            byte[] postData = null;
            // Only POST gets a body. It is mJsonParameters sent as JSON when that is set,
            // otherwise the parameter map formatted by UrlEncoder.format. For GET the parameters
            // are already in the URL and any JSON is not sent.
            if (mMethod == ApiMethod.POST) {
                if (mJsonParameters != null) {
                    // Has json data
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8;");
                    postData = mJsonParameters.getBytes();
                } else {
                    // Has param data
                    String urlParametersFmt = UrlEncoder.format(mApiParameters);
                    postData = urlParametersFmt.getBytes();
                }
            }
            /*
             * Connect to server and send and receive data
             */
            conn.setConnectTimeout(mTimeoutStrategy.getConnectTimeout());
            // Both values are in milliseconds and are set before getOutputStream or connect,
            // either of which opens the connection.
            conn.setReadTimeout(mTimeoutStrategy.getReadTimeout());
            // Set post data
            conn.setDoInput(true);
            // Writing the body through getOutputStream connects implicitly, so for POST the later
            // connect() has no further effect.
            if (mMethod == ApiMethod.POST) {
                conn.setDoOutput(true);
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(postData);
                outputStream.close();
            }
            // Connect and receive data
            conn.connect();
            // HttpURLConnection throws an IOException here for an error status such as 404, which
            // sends the request down the failure path.
            inputStream = conn.getInputStream();
            // Convert response into a string
            StringBuilder responseBuilder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // A newline is appended after every line, so the string ends with one even when the
            // body did not.
            while ((line = reader.readLine()) != null) {
                responseBuilder.append(line).append("\n");
            }
            String response = responseBuilder.toString();
            // Logs at most the first 150 characters: a 400-character response logs 150, and an
            // 80-character one logs all 80.
            logd("URL Called. result = " + 
                    response.substring(0, (response.length() > 150)? 150 : response.length()));
            if (mCallback != null) {
                // applyJson fills mOutboundObject in place, and its return value is ignored, so
                // the same object goes to the callback. Without an outbound object, the callback
                // gets null.
                if (mOutboundObject != null) {
                    mOutboundObject.applyJson(response);
                    mCallback.onApiCallSucceeded(mApiName, mInboundObject, mOutboundObject);
                } else {
                    mCallback.onApiCallSucceeded(mApiName, mInboundObject, null);
                }
            }
        } catch (Exception ex) {
            // Every exception from URL building through parsing ends here, including one thrown by
            // onApiCallSucceeded itself, and is then reported to onApiCallFailed.
            logd("Caught: " + ex.getLocalizedMessage());
            if (!DeviceInfo.getInstance().isProdBuild())
                ex.printStackTrace();
            Crashlytics.logException(ex);
            if (mCallback != null) {
                mCallback.onApiCallFailed(mApiName, mInboundObject);
            }
        } finally {
            // The response stream is closed and the connection released.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    if (!DeviceInfo.getInstance().isProdBuild())
                        e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String getTag() {
        String tag = BuildConfig.LOGTAG_PREFIX + ApiClient.class.getSimpleName();
        // "STO/ApiClient" is 13 characters, so it is used unchanged.
        if (tag.length() > 23) {
            return tag.substring(0, 22) + "+";
        } else {
            return tag;
        }
    }

    private static void logi(String msg) {
        Log.i(TAG, msg);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    /**
     * Writes only when BuildConfig.DEBUG is true, and it is false in this build.
     */
    private static void logd(String msg) {
        if (BuildConfig.DEBUG)
            Log.d(TAG, msg);
    }

    private static void logd() {
        if (BuildConfig.DEBUG)
            Log.d(TAG, "TS:" + System.currentTimeMillis());
    }

    /**
     * Fluent setters each return the same builder; nothing is checked until build().
     */
    public static class Builder<T extends JsonConvertible<T>> {

        private String mApiDomain, mApiName;
        /**
         * Created up front, so both add methods can always add to it and build() can read its
         * size.
         */
        private Map<String, String> mApiParameters = new HashMap<String, String>();
        private String mJsonParameters;
        private ApiMethod mMethod;
        private Map<String, String> mHeaderSet;
        private Object mInboundObject;
        private T mOutboundObject;
        private ApiCallbacks<T> mCallback;
        private ApiTimeoutStrategy mTimeoutStrategy;

        public Builder() {
        }

        public Builder<T> setApiDomain(String domain) {
            mApiDomain = domain;
            return this;
        }

        public Builder<T> setApiName(String name) {
            mApiName = name;
            return this;
        }

        /**
         * Existing keys are kept unless the new map has the same key, whose value then wins.
         */
        public Builder<T> addApiParameters(Map<String, String> parameters) {
            mApiParameters.putAll(parameters);
            return this;
        }

        public Builder<T> addApiParameter(String key, String value) {
            mApiParameters.put(key, value);
            return this;
        }

        public Builder<T> setJsonData(String json) {
            mJsonParameters = json;
            return this;
        }

        /**
         * Matched ignoring case. An unknown name leaves mMethod null, which build() turns into
         * GET.
         */
        public Builder<T> setMethod(String method) {
            mMethod = ApiMethod.getMethodByName(method);
            return this;
        }

        /**
         * The header map is created on first use, so a builder with no headers leaves it null and
         * run() sends none.
         */
        public Builder<T> addHeader(String type, String value) {
            if (mHeaderSet == null) {
                mHeaderSet = new HashMap<String, String>();
            }
            mHeaderSet.put(type, value);
            return this;
        }

        public Builder<T> setInboundObject(Object object) {
            mInboundObject = object;
            return this;
        }

        public Builder<T> setOutboundObject(T object) {
            mOutboundObject = object;
            return this;
        }

        public Builder<T> setCallback(ApiCallbacks<T> callback) {
            mCallback = callback;
            return this;
        }

        public Builder<T> setTimeoutStrategy(ApiTimeoutStrategy timeoutStrategy) {
            mTimeoutStrategy = timeoutStrategy;
            return this;
        }

        public ApiClient<T> build() {
            // An empty or null domain is the only hard error. An empty name becomes "/", and the
            // remaining checks pick the method and timeouts.
            if (TextUtils.isEmpty(mApiDomain)) {
                logd("API domain is empty");
                throw new IllegalStateException(
                        "Attempting to build ApiClient without ApiDomain");
            }

            if (TextUtils.isEmpty(mApiName)) {
                mApiName = "/";
            }

            // Having both parameters and JSON forces POST, and run() then sends only the JSON as
            // the body.
            if (mApiParameters.size() != 0 && mJsonParameters != null) {
                logi("Warning: both Map and Json set. Will use Json with POST.");
                mMethod = ApiMethod.POST;
            }

            // A missing method becomes GET, so JSON set alone, without setMethod("POST"), is not
            // sent.
            if (mMethod == null || (mMethod != ApiMethod.GET && mMethod != ApiMethod.POST)) {
                mMethod = ApiMethod.GET;
            }

            if (mTimeoutStrategy == null) {
                // LONG_TIMEOUT allows 5000 ms to connect and 60000 ms to read.
                mTimeoutStrategy = ApiTimeoutStrategy.LONG_TIMEOUT;
            }

            return new ApiClient<T>(this);
        }
    }

    /**
     * A JsonConvertible whose applyJson and toJson both return null, usable as the type argument
     * when a caller has no response object to fill.
     */
    public static final class IGNORE_RESPONSE implements JsonConvertible<IGNORE_RESPONSE> {
        @Override
        public IGNORE_RESPONSE applyJson(String json) {
            return null;
        }

        @Override
        public String toJson() {
            return null;
        }
    }
}
