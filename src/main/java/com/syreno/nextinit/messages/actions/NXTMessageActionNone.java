/*
 * The no-op action: because hasAction is false, the manager adds no action label to the snackbar.
 */
package com.syreno.nextinit.messages.actions;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Message action that does nothing
 *
 */

public class NXTMessageActionNone implements NXTMessageAction{

    @Override
    public boolean hasAction() {
        return false;
    }

    @Override
    public void handleAction(@NonNull Context context) {
        // Nothing done
    }
}
