package com.renbelor.android.upgrade;

/**
 * The action and category must match both the filter and the intent built in
 * UpgradeProcessManager.initUpgradeCheck.
 */
public class UpgradeCheckConstants {
    
    public static final String UPGRADE_CHECK_INTENT_ACTION = "com.renbelor.android.TRIGGER_UPGRADE_CHECK";
    public static final String UPGRADE_CHECK_INTENT_CATEGORY = "com.renbelor.android.CATEGORY_UPGRADE";

    /**
     * How long to wait between checking for an available upgrade? This schedules the delay for scheduling 
     * future upgrade availability checks
     */
    public static int SCHEDULE_DELAY_API_SUCCEEDED = 360; // minutes!

    /**
     * How long to wait between an unsuccessful attempt to check for an available upgrade and the 
     * next attempt?
     */
    public static int SCHEDULE_DELAY_API_FAILED = 60; // minutes!
    public static int SCHEDULE_DELAY_API_CHECK_RUNNING = 60; // minutes!

    /**
     * How long to wait before the first upgrade check?
     */
    public static int SCHEDULE_DELAY_FIRST_CHECK = 5; // minutes!

    
}
