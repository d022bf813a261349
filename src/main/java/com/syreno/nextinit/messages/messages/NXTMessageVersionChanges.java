/*
 * Represents a version-change notice read by Gson from JSON: a version string, English and Spanish
 * text, a required user-type bitmask, an identifier and an overlay identifier, plus an overlay
 * action created in code. isValid accepts the notice only when the identifier, text and version
 * are present and the current user's role bits satisfy the mask. isHandled and setHandled keep a
 * per-identifier boolean in one private SharedPreferences file, so a notice whose identifier was
 * already marked reports as handled. A notice with an empty identifier is never valid and is never
 * recorded as handled. The display time is a fixed 5000 ms.
 */
package com.syreno.nextinit.messages.messages;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.messages.actions.NXTMessageAction;
import com.syreno.nextinit.messages.actions.NXTMessageActionOverlay;

import java.util.Locale;

public class NXTMessageVersionChanges implements NXTMessage {

    // ######################################################################################################
    // Constants
    // ######################################################################################################

    private static final String PREF_FILE = "com.nextinit.nextinit.nxtmessageversionchanges";

    // ######################################################################################################
    // Vars
    // ######################################################################################################

    /* Serializable Attributes */

    @SerializedName("version")
    private String version;

    /**
     * Gson leaves this null when the JSON has no "message" key; isValid rejects that case, and
     * getMessage dereferences it without a check, so it is only usable on a notice that passed
     * isValid.
     */
    @SerializedName("message")
    private NXTMessageLocalizedMessage message;

    /**
     * Bitmask of user types that may see the notice; 0 admits every user, otherwise at least one
     * bit must match the level built in isValid.
     */
    @SerializedName("userTypeRequired")
    private int userTypeRequired;

    /**
     * Key under which the handled flag is stored in PREF_FILE; because all notices share that
     * file, notices with equal identifiers share one flag.
     */
    @SerializedName("identificator")
    private String identificator;

    /**
     * Read only through getOverlayId, which dereferences it without a null check.
     */
    @SerializedName("overlay")
    private NXTMessageOverlay overlay;

    /* Non serializable Attributes */

    private NXTMessageAction action;

    // ######################################################################################################
    // Constructors
    // ######################################################################################################

    public NXTMessageVersionChanges() {
        // Gson calls a no-argument constructor when one exists, so deserialized notices also get
        // this action even though it is not one of the JSON fields.
        action = new NXTMessageActionOverlay();
    }

    // ######################################################################################################
    // Abstract implementations
    // ######################################################################################################

    @Override
    public NXTMessageAction getAction() {
        return action;
    }

    @Override
    public String getMessage(Locale locale) {
        return message.getMessage(locale);
    }

    public String getOverlayId() {
        return overlay.getOverlayIdentificator();
    }

    private SharedPreferences getSharedPrefs(Context context) {
        // The application context is used so the returned preferences hold no reference to an
        // Activity passed in as the context.
        return context.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isHandled(@NonNull Context context) {

        boolean retValue = false;

        // CHECK IF IS HANDLED
        if (!TextUtils.isEmpty(identificator)) {
            SharedPreferences pref = getSharedPrefs(context);
            // Defaults to false, so an identifier that was never stored counts as not yet handled.
            retValue = pref.getBoolean(identificator, false);
        }

        return retValue;
    }

    @Override
    public void setHandled(@NonNull Context context) {

        if (!TextUtils.isEmpty(identificator)) {

            SharedPreferences pref = getSharedPrefs(context);

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(identificator, true);
            // commit writes synchronously, so the flag is on disk before setHandled returns.
            editor.commit();
        }
    }

    @Override
    public boolean isValid(@NonNull Context context) {

        // GET DATA
        int innovationLevel = context.getResources().getInteger(R.integer.lateral_menu_innovation_viewer);
        int adminLevel = context.getResources().getInteger(R.integer.lateral_menu_admin_viewer);
        // Multiplying by 1 or 0 keeps or drops each resource level, and * binds tighter than |, so
        // an admin who is also innovation gets adminLevel | innovationLevel and a user with
        // neither role gets 0. With a level of 2, a required mask of 6 passes (6 & 2 = 2) and a
        // mask of 4 fails.
        int userLevel = adminLevel * (SharedPreferencesManager.isUserAdmin()?1:0) | innovationLevel * (SharedPreferencesManager.isUserInnovation()?1:0);

        // A user level of 0 passes only when userTypeRequired is 0.
        boolean isValid = !TextUtils.isEmpty(identificator)
                && (message != null)
                && !TextUtils.isEmpty(version)
                && ((userTypeRequired == 0) || ((userTypeRequired & userLevel) != 0));

        return isValid;
    }

    // ######################################################################################################
    // Abstract Concrete
    // ######################################################################################################

    @Override
    public int getMiliSecondsToShow() {
        return 5000;
    }

    // ######################################################################################################
    // Private classes
    // ######################################################################################################

    private static class NXTMessageLocalizedMessage {

        @SerializedName("en")
        private String en;

        @SerializedName("es")
        private String es;

        /**
         * Every language other than Spanish falls back to the English text; if the matching key
         * was absent from the JSON the result is null.
         */
        public String getMessage(Locale locale) {
            String retValue = en;
            if (locale.getLanguage().equalsIgnoreCase("es")) {
                retValue = es;
            }
            return retValue;
        }
    }

    private class NXTMessageOverlay {

        @SerializedName("identificator")
        private String overlayIdentificator;

        public String getOverlayIdentificator() {
            return overlayIdentificator;
        }
    }
}
