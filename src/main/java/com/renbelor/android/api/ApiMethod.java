/*
 * Lists the two supported HTTP methods; name lookup ignores case and returns null for any other,
 * such as PUT.
 */
package com.renbelor.android.api;

enum ApiMethod {

    GET,
    POST;

    String getMethodAsString() {
        return name();
    }

    static ApiMethod getMethodByName(String name) {
        for (ApiMethod method : values()) {
            if (method.name().equalsIgnoreCase(name)) {
                return method;
            }
        }
        return null;
    }
}
