/* Replacement for SafeDK's brand-safety hook (not available here): records nothing. */
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackage) {
    }
}
