package com.syreno.nextinit.messages.messages;

import android.content.Context;
import android.support.annotation.NonNull;

import com.syreno.nextinit.messages.actions.NXTMessageAction;

import java.util.Locale;

/**
 * Interface for a NXTMessage to be shown both on the user interface and in the notification center
 *
 */

public interface NXTMessage {
    /**
     * Checks if a NXTMessage has an action defined
     *
     * @return NXTMessageAction with an action, ignore unless not null
     */
    @NonNull
    NXTMessageAction getAction();

    /**
     * Retrieves message depending on preferred language
     *
     * @param locale locale to be used
     * @return a String with the message on his language
     */
    @NonNull
    String getMessage(@NonNull Locale locale);

    /**
     * Indicates pause between animations
     * @return miliseconds where message will be shown with overlay
     */
    int getMiliSecondsToShow();

    /**
     * Indicates that a message has been processed
     * @param context activity implementing it
     */
    void setHandled(@NonNull Context context);

    /**
     * Return whereit has been seen yet or not
     * @return whereit has been seen yet or not
     */
    boolean isHandled(@NonNull Context context);

    /**
     * Checks if a meesage is valid to show
     * @param context context to retrieve from
     * @return true if valid message to show
     */
    boolean isValid(@NonNull Context context);

}
