package com.syreno.nextinit;

import android.content.Intent;

import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.util.Constants;

import java.util.ArrayList;

/**
 * Activity whose fragments pick photos through PhotoHandlerController. The gallery, camera and
 * pick-image results (request codes 1000, 1001, 1002) are relayed as the broadcasts that
 * controller listens for, and the path of a cropped image (request code 1010) is stored for the
 * fragment to read on resume, as CreateIdeaActivity does for its own screen. Results that come
 * back while the activity is stopped are broadcast once its fragments have resumed and
 * registered their receivers again.
 */
public class NextinitPhotoEventNotifierBaseActivity extends NextinitActivity {

    /**
     * Starts true, so a result that arrives before the first onPostResume is queued rather than
     * broadcast.
     */
    protected boolean isStopped = true;
    private final ArrayList<Intent> pendingBroadcasts = new ArrayList<Intent>();

    /**
     * The fragments resume (and register their receivers) in onPostResume, after onResume.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        isStopped = false;
        for (Intent intent : pendingBroadcasts) {
            // Sent with the receiver permission from IntentHelper, so only receivers that hold it
            // get them.
            sendBroadcast(intent, IntentHelper.getIntentReceiverValue(this));
        }
        // Cleared after sending, so each queued result is broadcast exactly once.
        pendingBroadcasts.clear();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A request started from a fragment carries the fragment's index in the upper 16 bits.
        String action = null;
        // For example, a fragment request with (1 << 16) + 1000 = 66536 masks down to 1000, the
        // gallery.
        switch (requestCode & 0xffff) {
            case 1000:
                action = "com.butterfly.library.INTENT_GALLERY";
                break;
            case 1001:
                action = "com.butterfly.library.INTENT_CAMERA";
                break;
            case 1002:
                action = "com.butterfly.library.INTENT_PICK_IMAGE";
                break;
            case Constants.REQUEST_CODE_CROP_IMAGE:
                if (data != null) {
                    // A crop result is stored, not broadcast. Without data, nothing is stored.
                    SharedPreferencesManager.setImagePath(data.getStringExtra("image-path"));
                }
                break;
            default:
                break;
        }

        if (action != null) {
            Intent intent = new Intent(action);
            // The URI is null when no data came back, for example on a cancel.
            intent.putExtra("extra_uri", data != null ? data.getData() : null);
            // This is the unmasked request code, fragment bits included.
            intent.putExtra("REQUEST_CODE", requestCode);
            intent.putExtra("RESULT_CODE", resultCode);
            if (isStopped) {
                pendingBroadcasts.add(intent);
            } else {
                sendBroadcast(intent, IntentHelper.getIntentReceiverValue(this));
            }
        }
    }
}
