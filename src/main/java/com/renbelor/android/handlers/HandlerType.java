/*
 * Names the three handler threads; getName supplies the HandlerThread name that HandlerManager
 * uses.
 */
package com.renbelor.android.handlers;

public enum HandlerType {
    TYPE_DATABASE("DatabaseHandler"),
    TYPE_API("ApiHandler"),
    TYPE_APPLICATION("ApplicationHandler");

    private String mName;

    HandlerType(String name) {
        mName = name;
    }

    String getName() {
        return mName;
    }

}
