package com.renbelor.android.device;

/**
 * Each constant has a fixed code, and UNKNOWN_INSTALL_STATUS uses -1 as the catch-all.
 */
public enum RunType {
    // different version launches recorded here
    FIRST_RUN_AFTER_INSTALL(0), NORMAL_APPLICATION_LAUNCH(1), FIRST_RUN_AFTER_UPGRADE(2),
    FIRST_RUN_AFTER_DOWNGRADE(3), FIRST_RUN_AFTER_REINSTALL(4), LAUNCH_AFTER_CLEAR_DATA(5),
    // catch all to lump everything unknown
    UNKNOWN_INSTALL_STATUS(-1);

    private int mCode;

    // constructor
    RunType(int code) {
        mCode = code;
    }

    // getters
    public String getName() {
        return this.name();
    }

    public int getCode() {
        return mCode;
    }

    // by code
    public RunType getByCode(final int code) {
        // Returns null, not UNKNOWN_INSTALL_STATUS, when no constant has the code, e.g. 6.
        for (RunType rt : RunType.values()) {
            if (rt.getCode() == code) {
                return rt;
            }
        }
        return null;
    }
}
