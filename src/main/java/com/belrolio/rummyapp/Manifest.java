/*
 * Holds, as string constants, the names of one custom permission group and one custom permission
 * for code to reference.
 */
package com.belrolio.rummyapp;

public final class Manifest {
    public static final class permission_group {
        public static final String A52R_PERMISSION_GROUP = "com.renbelor.A52R_PERMISSION_GROUP";
    }
    public static final class permission {
        public static final String A52R_RECEIVE_CREDENTIAL = "com.renbelor.A52R_RECEIVE_CREDENTIAL";
    }
}
