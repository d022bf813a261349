package com.syreno.nextinit.messages.actions;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Interface for a NXTMessageAction to be performed on a click on a message
 *
 */
public interface NXTMessageAction {
    /**
     * @return cierto si tiene acción
     */
    boolean hasAction();

    /**
     * Performs an action
     *
     * @param context activity implementing it
     */
    void handleAction(@NonNull Context context);
}
