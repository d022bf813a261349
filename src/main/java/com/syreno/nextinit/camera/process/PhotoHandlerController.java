/*
 * Starts an image-picking flow through the base controller's openApp, asks for external-storage
 * write permission, and reports the outcome to a UIPhoto callback. Results arrive as broadcasts,
 * so the host registers getDefaultReceiver with getIntentFilter, whose three actions are the same
 * ones onReceive checks. A result code of -1 (Activity.RESULT_OK) leads to imageUri when a URI is
 * found, 0 (RESULT_CANCELED) leads to imageCancelled, and anything else leads to imageFailed. The
 * intent that openApp returns is kept so its URI extra can stand in when the broadcast carries
 * none.
 */
package com.syreno.nextinit.camera.process;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.framework.library.activity.NXTPermissionRequestHandler;
import com.framework.library.controller.Controller;
import com.framework.library.util.Constants;
import com.framework.library.util.Functions;
import com.syreno.nextinit.R;

public class PhotoHandlerController extends Controller {
    private BroadcastReceiver defaultReceiver = new PhotoHandlerBroadcastReceiver();

    private UIPhoto ui;
    private Context context;
    /**
     * Holds the intent from the latest launchPickImage call. onReceive reads it as the second
     * place to look for the picked image URI.
     */
    private Intent intentPickImage;

    public PhotoHandlerController(Fragment f, UIPhoto ui) {
        super(f);
        context = f.getActivity();
        this.ui = ui;
    }

    public void launchPickImage() {
        intentPickImage = openApp(Constants.AppType.CHOOSER_IMAGE, null, new NXTPermissionRequestHandler() {
            @NonNull
            @Override
            public Context getContext() {
                return PhotoHandlerController.this.context;
            }

            @Override
            public String[] getPermissionsRequested() {
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }

            @Override
            public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                // Starts as true, so a null or empty grant array counts as granted and retries the
                // launch; any single denied entry turns it false.
                boolean allowed = true;
                if (grantResults != null) {
                    for (int grantResult : grantResults) {
                        allowed &= (grantResult == PackageManager.PERMISSION_GRANTED);
                    }
                }
                if (allowed) {
                    // Retries the whole launch after a grant, which replaces intentPickImage with
                    // the new intent.
                    launchPickImage();
                }
            }

            @Override
            public String getRequestPermissionRationaleDescription(String permission) {
                // Returns null for any permission other than the two storage permissions.
                if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    return getContext().getString(R.string.com_syreno_nextinit_nextinit_photo_read_external_storage);
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return getContext().getString(R.string.com_syreno_nextinit_nextinit_photo_write_external_storage);
                }
                return null;
            }
        });
    }


    public class PhotoHandlerBroadcastReceiver extends BroadcastReceiver {
        private final String TAG = "PHOTOHANDLER-BCReceiver";

        public PhotoHandlerBroadcastReceiver() {

        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the three picker actions are handled; any other broadcast reaching this
            // receiver is ignored.
            if (intent.getAction().equals("com.butterfly.library.INTENT_GALLERY") || intent.getAction().equals("com.butterfly.library.INTENT_CAMERA") ||
                    intent.getAction().equals("com.butterfly.library.INTENT_PICK_IMAGE")) {
                // A missing RESULT_CODE defaults to -2, which falls through to the failure branch.
                int result = intent.getIntExtra("RESULT_CODE", -2);
                if (result == -1) {
                    Uri uri = null;
                    // A URI in the broadcast wins over one stored on the launch intent.
                    if (intent.getParcelableExtra("extra_uri") != null) {
                        uri = intent.getParcelableExtra("extra_uri");
                    } else if (intentPickImage != null && intentPickImage.getParcelableExtra("extra_uri") != null) {
                        uri = intentPickImage.getParcelableExtra("extra_uri");
                    }

                    if (uri != null) {
                        // If copying to an inner path returns null, the URI received is passed on
                        // unchanged.
                        Uri theUri = Functions.getInnerPathCopyingUri(getActivity(), uri);
                        if (theUri != null) {
                            uri = theUri;
                        }
                        ui.imageUri(uri);
                    } else {
                        ui.imageFailed();
                    }
                } else if (result == 0) {
                    ui.imageCancelled();
                } else {
                    ui.imageFailed();
                }
            }
        }
    }

    public BroadcastReceiver getDefaultReceiver() {
        return defaultReceiver;
    }

    /**
     * These actions must stay in step with the ones onReceive compares against, or results are
     * never delivered.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.butterfly.library.INTENT_GALLERY");
        filter.addAction("com.butterfly.library.INTENT_CAMERA");
        filter.addAction("com.butterfly.library.INTENT_PICK_IMAGE");
        return filter;
    }


    public interface UIPhoto {
        void imageUri(Uri uri);

        void imageCancelled();

        void imageFailed();
    }
}
