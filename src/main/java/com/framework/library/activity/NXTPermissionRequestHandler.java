package com.framework.library.activity;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Interface to use in order to implement asking for run time permissions.
 */
public interface NXTPermissionRequestHandler {
    /*********************************
     * Initiating the permission request
     *********************************/
    /**
     * Return the permissions required by the handler.
     *
     * @return {@link String[]} The 'Manifest.permission' that are required or possibly required.
     */
    String[] getPermissionsRequested();

    /**
     * Interface method implemented by the implementor to provide rationale specific to the
     * implementation.
     *
     * @param permission The permission requiring a rationale.
     *
     * @return {@link String} The rationale for the permission.
     */
    String getRequestPermissionRationaleDescription(String permission);

    /*********************************
     * Handling permission request result
     *********************************/
    /**
     * Interface method used when a permission request has been handled and the implementor can
     * take an appropriate action based on the result
     *
     * @param permissions  {@link String[]} The permissions that were requested.
     * @param grantResults {@link int[]} The result values for each permission (see
     *                     {@link android.content.pm.PackageManager#PERMISSION_GRANTED} and {@link
     *                     android.content.pm.PackageManager#PERMISSION_DENIED}).
     */
    void onRequestPermissionResult(String[] permissions, int[] grantResults);

    /*********************************
     * Providing the permission request with defaults
     *********************************/

    /**
     * Interface method implemented by the implementor to provide a context.
     *
     * @return {@link Context} The context of the handler.
     */
    @NonNull
    Context getContext();
}
