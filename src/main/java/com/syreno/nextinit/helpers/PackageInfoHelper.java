/*
 * Looks up an installed package through the application context's PackageManager and returns its
 * version name, its info or one of its requested permissions; a package that is not found yields
 * null.
 */
package com.syreno.nextinit.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoHelper {


    public static final String getVersion(Context c, String packageName) {
        String toReturn = null;

        PackageInfo pi = getPackageInfo(c, packageName);
        if (pi != null) {
            toReturn = pi.versionName;
        }

        return toReturn;
    }


    public static final PackageInfo getPackageInfo(Context c, String packageName) {
        PackageInfo toReturn = null;

        try {
            toReturn = c.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     * Matches by substring: the first requested permission containing permissionName is returned,
     * so "CAMERA" would match "android.permission.CAMERA". Returns null when nothing matches or
     * the package is missing.
     */
    public static final String getPermissionValueEndingWith(Context c, String packageName, String permissionName) {
        String toReturn = null;

        try {
            PackageInfo pi = c.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] permissions = pi.requestedPermissions;
            // null when the package requests no permissions
            if (permissions != null) {
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].contains(permissionName)) {
                        return permissions[i];
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return toReturn;
    }
}
