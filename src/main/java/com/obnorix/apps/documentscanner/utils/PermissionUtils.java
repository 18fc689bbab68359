/*
 * A two-step runtime permission flow. checkAndRequestPermissions asks only for what is missing.
 * The activity then passes the arguments of its own onRequestPermissionsResult to the static
 * method of the same name, which turns them into a single granted or denied call on the
 * PermissionsCallBack. Both steps share REQUEST_CODE_PERMISSIONS, which is how the second step
 * recognises answers to the first.
 */
package com.obnorix.apps.documentscanner.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Answers that carry any other request code are ignored by onRequestPermissionsResult, so
     * other requests of the same activity pass through untouched.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 1001;

    public interface PermissionsCallBack {
        void permissionsGranted();

        void permissionsDenied();
    }

    /**
     * True when every permission is granted. Otherwise the missing ones are requested, the answer
     * arrives in the activity's onRequestPermissionsResult, and this returns false.
     */
    public static boolean checkAndRequestPermissions(Activity activity, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // An empty permission list leaves nothing missing, so the method returns true without
            // making a request.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Only the missing permissions are requested, so the later grantResults covers that
        // subset, not the full list passed in.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        return false;
    }

    /** An answer with any refusal, or none at all (the request was interrupted), is a denial. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionsCallBack callBack) {
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        // Examples: [GRANTED, DENIED] ends false, [GRANTED, GRANTED] ends true, and [] stays
        // false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callBack.permissionsGranted();
        } else {
            callBack.permissionsDenied();
        }
    }
}
