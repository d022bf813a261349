/*
 * Opens the challenge detail screen for a challenge key taken from a notification. The action is
 * offered only when that notification's namespace equals the one stored in shared preferences and
 * the key is non-empty.
 */
package com.syreno.nextinit.messages.actions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;

public class NXTMessageActionShowChallenge implements NXTMessageAction{
    private final String challengeK;

    private final String ns;

    public NXTMessageActionShowChallenge(String ns, String challengeK, int notifType) {
        this.ns = ns;
        this.challengeK = challengeK;
    }

    @Override
    public boolean hasAction() {
        // Only if NS is equals to current ns, and challenge is not empty show it
        String nsApp = SharedPreferencesManager.getDomainDetailsNS();
        // The factory builds this only with a non-empty namespace. So in practice the result
        // depends on the stored namespace matching it and on the challenge key.
        return !ns.isEmpty() && ns.equals(nsApp) && !TextUtils.isEmpty(challengeK);
    }

    @Override
    public void handleAction(@NonNull Context context) {
        IntentHelper.launchChallengeDetailWithChallengeId(this.challengeK, context);
    }
}
