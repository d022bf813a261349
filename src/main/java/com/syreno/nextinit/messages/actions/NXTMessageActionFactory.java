/*
 * Turns a notification bundle into the action its message offers: open an idea, open a challenge,
 * or the no-op action. The manager later calls hasAction on the result before it shows an action
 * label.
 */
package com.syreno.nextinit.messages.actions;

import android.os.Bundle;
import android.text.TextUtils;

import com.syreno.nextinit.messages.messages.NXTMessageFromNotification;

/**
 * Factory that generates an action form a Bundle
 *
 */
public class NXTMessageActionFactory {

    public static NXTMessageAction NXTMessageActionFromNotificationBundle(Bundle bundle) {
        String namespace = bundle.getString("ns");
        int notificationType = NXTMessageFromNotification.NotificationType.getNotificationType(bundle.getString("type"));
        String ideaKey = bundle.getString("ideaK");
        String challengeId = bundle.getString("challengeK");

        // A missing or empty namespace beats any key. So such a bundle always gives the no-op
        // action, whatever keys it carries.
        if (TextUtils.isEmpty(namespace))
            return NXTMessageActionFactory.getNoneAction();

        if (!TextUtils.isEmpty(ideaKey)) {
            return new NXTMessageActionShowIdea(namespace, ideaKey, notificationType);
        }

        // The idea key is checked first. When both keys are set, an idea action is returned and
        // the challenge key is ignored.
        return !TextUtils.isEmpty(challengeId) ? new NXTMessageActionShowChallenge(namespace, challengeId, notificationType) : NXTMessageActionFactory.getNoneAction();
    }

    public static final NXTMessageAction getNoneAction() {
        return new NXTMessageActionNone();
    }
}
