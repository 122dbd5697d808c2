/*
 * Compares the running device's API level with two fixed thresholds, 24 and 19.
 */
package com.beltevia.Pengaturan;

import android.os.Build;

public class BuildVersion {
    public static boolean isApi24OrAbove() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isApi19OrAbove() {
        return Build.VERSION.SDK_INT >= 19;
    }
}
