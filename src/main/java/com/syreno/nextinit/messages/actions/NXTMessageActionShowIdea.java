package com.syreno.nextinit.messages.actions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;

/**
 * NXTMessageAction that launches idea with idea k
 *
 */

public class NXTMessageActionShowIdea implements NXTMessageAction{

    private final String namespace;
    private final String ideaId;
    private final int notifType;

    /**
     * The factory only builds this with a non-empty namespace, which hasAction relies on when
     * calling isEmpty.
     */
    public NXTMessageActionShowIdea(String ns, String ideaId, int notificationType) {
        namespace = ns;
        this.ideaId = ideaId;
        notifType = notificationType;
    }

    @Override
    public boolean hasAction() {
        // Only if NS is equals to current ns, and idea is not empty show it
        String nsApp = SharedPreferencesManager.getDomainDetailsNS();
        // Same rule as for challenges: namespace must match the app's stored one and the idea key
        // must not be empty.
        return !namespace.isEmpty() && namespace.equals(nsApp) && !TextUtils.isEmpty(ideaId);
    }


    @Override
    public void handleAction(@NonNull Context context) {
        // The notification type is passed on so the idea screen can tell which notification opened
        // it.
        IntentHelper.launchIdeaActivityWithIdeaId(this.ideaId, context, notifType);
    }
}
