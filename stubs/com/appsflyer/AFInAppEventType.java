package com.appsflyer;

/**
 * Stand-in for AppsFlyer's standard in-app event names.
 */
public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String INITIATED_CHECKOUT = "af_initiated_checkout";
    public static final String LOGIN = "af_login";
}
