/*
 * Copies a String-keyed map of mixed values into an Android Bundle, choosing the typed put method
 * for each value. convert() walks the map and skips null values, and addToBundle() picks a branch
 * by the value's runtime type. The unbox overloads turn boxed arrays into the primitive arrays
 * that Bundle stores. Nested Bundles are not stored as such; they are flattened into the target
 * under prefixed keys.
 */
package com.renbelor.android.tracker.firebase;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Map;

public class MapToBundle {

    /**
     * Returns null for a null map and an empty Bundle for an empty map.
     */
    public static Bundle convert(Map<String, Object> map) {
        Bundle bundle = null;

        if (map != null) {
            bundle = new Bundle();
            for (String key : map.keySet()) {
                // Null values are dropped, so a key with a null value is absent from the Bundle
                // rather than stored as null.
                if (map.get(key) != null) {
                    addToBundle(bundle, key, map.get(key));
                }
            }
        }

        return bundle;
    }

    /**
     * Branch order matters because each later type also matches earlier values. String comes
     * before CharSequence, String[] before CharSequence[], and Bundle before Parcelable. Every
     * boxed type and boxed array comes before Serializable. A value that matches no branch is
     * skipped without notice.
     */
    private static void addToBundle(Bundle bundle, String key, Object value) {
        if (value instanceof Boolean) {
            bundle.putBoolean(key, (boolean) value);
        } else if (value instanceof Byte) {
            bundle.putByte(key, (byte) value);
        } else if (value instanceof Character) {
            bundle.putChar(key, (char) value);
        } else if (value instanceof Short) {
            bundle.putShort(key, (short) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (int) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (long) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (float) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (double) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof CharSequence) {
            bundle.putCharSequence(key, (CharSequence) value);
        } else if (value instanceof Boolean[]) {
            bundle.putBooleanArray(key, unbox((Boolean[]) value));
        } else if (value instanceof Byte[]) {
            bundle.putByteArray(key, unbox((Byte[]) value));
        } else if (value instanceof Character[]) {
            bundle.putCharArray(key, unbox((Character[]) value));
        } else if (value instanceof Short[]) {
            bundle.putShortArray(key, unbox((Short[]) value));
        } else if (value instanceof Integer[]) {
            bundle.putIntArray(key, unbox((Integer[]) value));
        } else if (value instanceof Long[]) {
            bundle.putLongArray(key, unbox((Long[]) value));
        } else if (value instanceof Float[]) {
            bundle.putFloatArray(key, unbox((Float[]) value));
        } else if (value instanceof Double[]) {
            bundle.putDoubleArray(key, unbox((Double[]) value));
        } else if (value instanceof String[]) {
            bundle.putStringArray(key, (String[]) value);
        } else if (value instanceof CharSequence[]) {
            bundle.putCharSequenceArray(key, (CharSequence[]) value);
        } else if (value instanceof Bundle) {
            // Flatten nested bundles into prefixed keys
            Bundle subBundle = (Bundle) value;
            // Recursion flattens any depth. For example, key 'a' holds a Bundle with 'b', which
            // holds a Bundle with 'c'; the innermost value ends up under 'a-sub-b-sub-c'. Null
            // entries are skipped, as in convert().
            for (String subKey : subBundle.keySet()) {
                Object subItem = subBundle.get(subKey);
                if (subItem != null) {
                    addToBundle(bundle, key + "-sub-" + subKey, subItem);
                }
            }
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        }
    }

    /**
     * Each unbox overload keeps the array length and maps null elements to false or zero; for
     * example, {1, null, 3} becomes [1, 0, 3].
     */
    private static boolean[] unbox(Boolean[] input) {
        int length = input.length;
        boolean[] result = new boolean[length];

        for (int i = 0; i < length; ++i) {
            // A null element reads as false instead of throwing during unboxing.
            result[i] = input[i] != null && input[i];
        }

        return result;
    }

    private static byte[] unbox(Byte[] input) {
        int length = input.length;
        byte[] result = new byte[length];

        for (int i = 0; i < length; ++i) {
            result[i] = input[i] == null ? 0 : input[i];
        }

        return result;
    }

    private static char[] unbox(Character[] input) {
        int length = input.length;
        char[] result = new char[length];

        for (int i = 0; i < length; ++i) {
            result[i] = input[i] == null ? 0 : input[i];
        }

        return result;
    }

    private static short[] unbox(Short[] input) {
        int length = input.length;
        short[] result = new short[length];

        for (int i = 0; i < length; ++i) {
            result[i] = input[i] == null ? 0 : input[i];
        }

        return result;
    }

    private static int[] unbox(Integer[] input) {
        int length = input.length;
        int[] result = new int[length];

        for (int i = 0; i < length; ++i) {
            result[i] = input[i] == null ? 0 : input[i];
        }

        return result;
    }

    private static long[] unbox(Long[] input) {
        int length = input.length;
        long[] result = new long[length];

        for (int i = 0; i < length; ++i) {
            result[i] = input[i] == null ? 0 : input[i];
        }

        return result;
    }

    private static float[] unbox(Float[] input) {
        int length = input.length;
        float[] result = new float[length];

        for (int i = 0; i < length; ++i) {
            result[i] = input[i] == null ? 0 : input[i];
        }

        return result;
    }

    private static double[] unbox(Double[] input) {
        int length = input.length;
        double[] result = new double[length];

        for (int i = 0; i < length; ++i) {
            result[i] = input[i] == null ? 0 : input[i];
        }

        return result;
    }
}
