/*
 * Finds which of a fixed set of dangerous permissions the activity does not hold yet and asks for
 * only those in one runtime request. The answer comes back to the activity's
 * onRequestPermissionsResult under REQUEST_CODE.
 */
package com.renmevik.hdgold.main.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class UserPermission {

    /**
     * Result callbacks compare against this value to tell this request apart from others.
     */
    public static final int REQUEST_CODE = 1;

    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.SEND_SMS
    };

    /**
     * Asks at run time for the dangerous permissions that are not held yet.
     */
    public static void getPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Nothing is requested when every permission is already granted, so no dialog and no
        // result callback follow.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
