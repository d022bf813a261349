package com.syreno.nextinit.messages.actions;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Message action shown through an overlay
 *
 */

public class NXTMessageActionOverlay implements NXTMessageAction{

    @Override
    public boolean hasAction() {
        // Reports an action although handleAction itself does nothing.
        return true;
    }

    @Override
    public void handleAction(@NonNull Context context) {
        // Nothing done here
    }
}
