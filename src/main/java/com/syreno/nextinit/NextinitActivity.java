/*
 * A base activity that sets up a back-style action bar, tints it on each resume and reruns a
 * version check against the most recently pushed error fragment. It also routes runtime permission
 * results and activity results to per-request handlers: checkPermissionsWithPermissionHandler
 * stores a handler under a generated request code that onRequestPermissionsResult removes and
 * calls, and startActivityForResultWithListener stores a weakly held listener that
 * onActivityResult removes and calls. Permission codes with no stored handler fall through to the
 * superclass.
 */
package com.syreno.nextinit;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.framework.library.activity.NXTPermissionRequestHandler;
import com.syreno.nextinit.managers.NXTVersionManager;
import com.syreno.nextinit.util.layout.ColorManager;
import com.syreno.nextinit.view.NXTActivityResultListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class NextinitActivity extends NextinitEventBusBaseClass {

    /**
     * Stack of fragments for version-check errors; weak references let fragments be collected, so
     * the top entry can yield null.
     */
    private Vector<WeakReference<NextinitBaseFragment>> versionCheckErrorFragmentList = new Vector<WeakReference<NextinitBaseFragment>>(1);
    /**
     * Passed to ColorManager on every tint; subclasses set it before onResume for it to take
     * effect.
     */
    protected boolean useDefaultColorForTintActionBar = false;
    /**
     * Pending permission handlers keyed by request code; each entry is removed when its result
     * arrives.
     */
    private HashMap<Integer, NXTPermissionRequestHandler> permissionsBeingRequested = new HashMap<>();
    /**
     * Created on the first startActivityForResultWithListener call, so it can still be null in
     * onActivityResult.
     */
    private HashMap<Integer, WeakReference<NXTActivityResultListener>> activityResultListeners;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string._back_button_title);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the newest pushed fragment gets the version check; null when the stack is empty or
        // the fragment was collected.
        NextinitBaseFragment fragment = getLastErroFragment();
        if (fragment != null) {
            NXTVersionManager.sharedManager().checkVersion(fragment);
        }
        tintActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes the activity, running an exit transition where the
                // platform supports one.
                ActivityCompat.finishAfterTransition(this);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);

        }
        return ret;
    }

    public void tintActionBar() {
        ColorManager.updateColorForActionBar(this, useDefaultColorForTintActionBar);
    }

    public void setActionBar(View v) {
        ActionBar actionBar = getSupportActionBar();
        // Needs a support action bar to exist; the custom view wraps its width and fills the bar's
        // height. Setting DISPLAY_SHOW_CUSTOM as the only option also turns off the title and home
        // display.
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }


    protected void setErrorFragment(NextinitBaseFragment fragment) {
        pushErrorFragment(fragment, true);
    }

    /**
     * With clearStack true the stack is emptied first, so setErrorFragment leaves at most one
     * entry; a null fragment then just clears it.
     */
    protected void pushErrorFragment(NextinitBaseFragment fragment, boolean clearStack) {
        if (clearStack) {
            versionCheckErrorFragmentList.clear();
        }
        if (fragment != null) {
            versionCheckErrorFragmentList.add(new WeakReference<NextinitBaseFragment>(fragment));
        }
    }

    protected void popErrorFragment() {
        // Popping an empty stack does nothing.
        if (versionCheckErrorFragmentList.size() == 0) return;
        versionCheckErrorFragmentList.removeElementAt(versionCheckErrorFragmentList.size() - 1);
    }

    private NextinitBaseFragment getLastErroFragment() {
        int size = versionCheckErrorFragmentList.size();
        return size > 0 ? versionCheckErrorFragmentList.get(size-1).get() : null;
    }

    public boolean checkPermissionsWithPermissionHandler(NXTPermissionRequestHandler perm) {
        String[] permissions = perm.getPermissionsRequested();
        ArrayList<String> permissionsToRequest = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            // Collects only permissions not yet granted. Example: asking for camera and storage
            // with camera already granted requests only storage.
            int res = PermissionChecker.checkSelfPermission(this, permission);
            if (res != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        // True means every permission is already granted, nothing is requested and the handler is
        // not called; false means the handler is stored for onRequestPermissionsResult.
        boolean ret = permissionsToRequest.size() == 0;
        if (!ret) {
            // Request code is taken from the hash of the current time, passed through Math.abs.
            int requestCode = Math.abs(Long.valueOf(System.currentTimeMillis()).hashCode());
            permissionsBeingRequested.put(requestCode, perm);
            // Runtime requests exist only from API 23; on older versions the handler stays stored
            // with no callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), requestCode);
            }
        }
        return ret;
    }

    public boolean hasPermission(String permission) {
        return checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // remove both fetches and discards the handler, so each code is answered once.
        NXTPermissionRequestHandler permission = permissionsBeingRequested.remove(requestCode);
        if (permission == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            permission.onRequestPermissionResult(permissions, grantResults);
        }
    }

    // Start Activity for result metodos

    public void startActivityForResultWithListener(Intent intent, int requestCode, NXTActivityResultListener listener) {
        if (activityResultListeners == null) {
            activityResultListeners = new HashMap<>();
        }
        // A second call with the same request code replaces the earlier listener.
        activityResultListeners.put(requestCode, new WeakReference<NXTActivityResultListener>(listener));
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultListeners != null) {
            WeakReference<NXTActivityResultListener> listener = activityResultListeners.get(requestCode);
            // The entry is dropped even when its listener was collected, and super still runs
            // afterwards.
            activityResultListeners.remove(requestCode);
            if (listener != null && listener.get() != null) {
                listener.get().handleResult(this, requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
