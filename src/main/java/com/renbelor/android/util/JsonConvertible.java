/*
 * Contract for serializing an object to JSON and applying JSON back.
 */
package com.renbelor.android.util;

public interface JsonConvertible<T>
{
    String toJson();
    T applyJson(String json);
}
