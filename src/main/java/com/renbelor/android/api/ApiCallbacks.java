/*
 * Receives each request's outcome with its API name and inbound object; success also gets the
 * outbound object.
 */
package com.renbelor.android.api;

import com.renbelor.android.util.JsonConvertible;

public interface ApiCallbacks<T extends JsonConvertible<T>> {
    public void onApiCallSucceeded(String apiName, Object inboundObject, T outboundObject);
    public void onApiCallFailed(String apiName, Object inboundObject);
}
