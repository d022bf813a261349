/*
 * Wraps one push-notification bundle as a message for the manager's queue. The constructor copies
 * the bundle's fields and builds the message's action from the same bundle. isValid tells the
 * manager whether the message may be shown, and isHandled/setHandled stop it from being shown
 * twice. NotificationType turns the bundle's type string into an int code, where 0 means
 * unrecognised, and isValid rejects that code. Instances come only from the package-level static
 * method, which NXTMessageFactory calls when the manager receives a notification.
 */
package com.syreno.nextinit.messages.messages;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.syreno.nextinit.messages.actions.NXTMessageAction;
import com.syreno.nextinit.messages.actions.NXTMessageActionFactory;

import java.util.Locale;

/**
 * NXTMessageFromNotification class used to manage the messages built from a notification bundle.
 */

public class NXTMessageFromNotification implements NXTMessage {

    // Message data values
    private static final String MESSAGE_IMAGE = "img";
    /**
     * These keys are the same literals NXTMessageActionFactory reads from the bundle. A key
     * renamed here must also be renamed there, or the message and its action would disagree about
     * what the bundle holds.
     */
    private static final String MESSAGE_NS = "ns";
    private static final String MESSAGE_TYPE = "type";
    private static final String MESSAGE_MESSAGE = "message";
    private static final String MESSAGE_IDEA_KEY = "ideaK";
    private static final String MESSAGE_CHALLENGE_KEY = "challengeK";
    private final String message;
    private final int notifType;
    private final String namespace;
    private final String img;
    private final String challengeId;
    private final String ideaId;
    /**
     * Built once, in the constructor. Every path of the action factory returns an object, so this
     * is never null and the manager can call hasAction on it directly.
     */
    private final NXTMessageAction action;

    /**
     * Kept on this instance only, not stored through the Context. A fresh object built from the
     * same bundle starts unhandled again.
     */
    private boolean handled;

    /**
     * Bundle.getString gives null for an absent key, so every String field here may be null.
     * isValid is where those nulls and empties are screened out.
     */
    private NXTMessageFromNotification(Bundle bundle) {
        this.img = bundle.getString(MESSAGE_IMAGE);
        this.namespace = bundle.getString(MESSAGE_NS);
        // An unknown or missing type string becomes 0 here, which alone makes isValid return
        // false.
        this.notifType = NotificationType.getNotificationType(bundle.getString(MESSAGE_TYPE));
        this.message = bundle.getString(MESSAGE_MESSAGE);
        this.ideaId = bundle.getString(MESSAGE_IDEA_KEY);
        this.challengeId = bundle.getString(MESSAGE_CHALLENGE_KEY);
        this.handled = false;
        // The action re-reads ns, type, ideaK and challengeK from the bundle, so it is built
        // independently of the fields above.
        this.action = NXTMessageActionFactory.NXTMessageActionFromNotificationBundle(bundle);

    }

    @Override
    public NXTMessageAction getAction() {
        // The same action object is returned on every call.
        return this.action;
    }

    @Override
    public String getMessage(@NonNull Locale locale) {
        // The locale is not consulted. The bundle's text is shown as sent, in whatever language it
        // arrived.
        return message;
    }

    @Override
    public void setHandled(@NonNull Context context) {
        // The manager calls this just before building the snackbar. If the message is queued again
        // later, the manager's isHandled check drops it.
        this.handled = true;
    }

    @Override
    public boolean isHandled(@NonNull Context context) {
        // The context is not needed: the answer comes from this instance's flag alone.
        return this.handled;
    }

    /**
     * Returns if a message has a valid structure to be shown
     *
     * @return boolean indicating that it has to be shown or not
     */
    @Override
    public boolean isValid(@NonNull Context context) {
        // Check basic structure valid. Ns, type and ideaId/challengeId are needed. Img can be empty
        if (!TextUtils.isEmpty(namespace) && notifType != 0) {
            // IdeaId or challangeId must be not null
            if (!TextUtils.isEmpty(ideaId) || !TextUtils.isEmpty(challengeId)) {
                // Example: a namespace is present, the type "NOTIFICATION_IDEA_COMMENTED" maps to
                // 11, and the idea key is present, so the result is true. The same bundle with an
                // unrecognised type maps to 0 and returns false. A missing namespace, or both keys
                // missing, also returns false.
                return true;
            }
        }
        // Default: do not show
        return false;
    }

    /**
     * The only way to build an instance, since the constructor is private. It is package-private,
     * so outside code goes through NXTMessageFactory.
     */
    static NXTMessageFromNotification NXTMessageFromNotification(Bundle bundle) {
        return new NXTMessageFromNotification(bundle);
    }

    @Override
    public int getMiliSecondsToShow() {
        // The manager passes this to the snackbar as its duration, so every notification message
        // uses the same 3000 ms.
        return 3000;
    }

    /**
     * Maps notification type names from the bundle to int codes. Codes 1 to 28 each belong to one
     * name, and 0 stands for an unknown or missing name.
     */
    public static class NotificationType {

        //New name conventions
        private static final String NOTIFICATION_REJECTED = "NOTIFICATION_REJECTED";
        /**
         * Each wire name equals its constant's name. Matching in getNotificationType is exact and
         * case-sensitive, so a lower-case name maps to 0.
         */
        private static final String NOTIFICATION_ACCEPTED = "NOTIFICATION_ACCEPTED";
        private static final String NOTIFICATION_USER_TEAM_INVITE = "NOTIFICATION_USER_TEAM_INVITE";
        private static final String NOTIFICATION_USER_TEAM_REQUEST = "NOTIFICATION_USER_TEAM_REQUEST";
        private static final String NOTIFICATION_IDEA_SUPPORTED = "NOTIFICATION_IDEA_SUPPORTED";
        private static final String NOTIFICATION_IDEA_APPROVED = "NOTIFICATION_IDEA_APPROVED";
        private static final String NOTIFICATION_IDEA_PILOT_ACTIVE = "NOTIFICATION_IDEA_PILOT_ACTIVE";
        private static final String NOTIFICATION_INNOVATION_TEAM_INVITE = "NOTIFICATION_INNOVATION_TEAM_INVITE";
        private static final String NOTIFICATION_IDEA_IMPLEMENTED = "NOTIFICATION_IDEA_IMPLEMENTED";
        private static final String NOTIFICATION_IDEA_ABOUT_EXPIRE_TO_STATUS_APPROVED = "NOTIFICATION_IDEA_ABOUT_EXPIRE_TO_STATUS_APPROVED";
        private static final String NOTIFICATION_IDEA_COMMENTED = "NOTIFICATION_IDEA_COMMENTED";
        private static final String NOTIFICATION_BADGE_EARNED = "NOTIFICATION_BADGE_EARNED";
        private static final String NOTIFICATION_NEW_RELEASE = "NOTIFICATION_NEW_RELEASE";
        private static final String NOTIFICATION_IDEA_PUBLISHED = "NOTIFICATION_IDEA_PUBLISHED";
        private static final String NOTIFICATION_IDEA_DISCARDED = "NOTIFICATION_IDEA_DISCARDED";
        private static final String NOTIFICATION_IDEA_NEW_INVEST = "NOTIFICATION_IDEA_NEW_INVEST";
        private static final String NOTIFICATION_IDEA_ABOUT_EXPIRE_TO_STATUS_SUPPORTED = "NOTIFICATION_IDEA_ABOUT_EXPIRE_TO_STATUS_SUPPORTED";
        private static final String NOTIFICATION_IDEA_NEW_TEAM_MEMBER = "NOTIFICATION_IDEA_NEW_TEAM_MEMBER";
        private static final String NOTIFICATION_REQUEST_INVEST = "NOTIFICATION_REQUEST_INVEST";
        private static final String NOTIFICATION_IDEA_NEW_DOCUMENTS_ATTACHED = "NOTIFICATION_IDEA_NEW_DOCUMENTS_ATTACHED";
        private static final String NOTIFICATION_IDEA_THIRD_ROUND_ACTIVE = "NOTIFICATION_IDEA_THIRD_ROUND_ACTIVE";
        private static final String NOTIFICATION_CHALLENGE_LAUNCHED = "NOTIFICATION_CHALLENGE_LAUNCHED";//challenges
        private static final String NOTIFICATION_CHALLENGE_PROPOSED = "NOTIFICATION_CHALLENGE_PROPOSED";//challenges
        private static final String NOTIFICATION_CHALLENGE_ABOUT_TO_EXPIRE = "NOTIFICATION_CHALLENGE_ABOUT_TO_EXPIRE";//challenges
        private static final String NOTIFICATION_CHALLENGE_EXPIRE = "NOTIFICATION_CHALLENGE_EXPIRE";//challenges
        private static final String NOTIFICATION_USER_FUNDS_EARNED = "NOTIFICATION_USER_FUNDS_EARNED";
        private static final String NOTIFICATION_IDEA_COMMENT_LIKE = "NOTIFICATION_IDEA_COMMENT_LIKE";
        private static final String NOTIFICATION_USE_LOSE_IT = "NOTIFICATION_USE_LOSE_IT";

        //New notification types
        public static final int NOTIFICATIONN_USER_FUNDS_EARNED = 26;
        /**
         * Codes 26, 27 and 28 are declared out of numeric order. Each value from 0 to 28 is still
         * used once, so a code maps back to a single name.
         */
        public static final int NOTIFICATIONN_USE_LOSE_IT = 28;
        public static final int NOTIFICATIONN_IDEA_COMMENT_LIKE = 27;
        /**
         * Returned by getNotificationType for any unmatched input.
         * NXTMessageFromNotification.isValid treats it as "do not show".
         */
        public static final int NOTIFICATIONN_NONE = 0;
        public static final int NOTIFICATIONN_REJECTED = 1;
        public static final int NOTIFICATIONN_ACCEPTED = 2;
        public static final int NOTIFICATIONN_USER_TEAM_INVITE = 3;
        public static final int NOTIFICATIONN_USER_TEAM_REQUEST = 4;
        public static final int NOTIFICATIONN_IDEA_SUPPORTED = 5;
        public static final int NOTIFICATIONN_IDEA_APPROVED = 6;
        public static final int NOTIFICATIONN_IDEA_PILOT_ACTIVE = 7;
        public static final int NOTIFICATIONN_INNOVATION_TEAM_INVITE = 8;
        public static final int NOTIFICATIONN_IDEA_IMPLEMENTED = 9;
        public static final int NOTIFICATIONN_IDEA_ABOUT_EXPIRE_TO_STATUS_APPROVED = 10;
        public static final int NOTIFICATIONN_IDEA_COMMENTED = 11;
        public static final int NOTIFICATIONN_BADGE_EARNED = 12;
        public static final int NOTIFICATIONN_NEW_RELEASE = 13;
        public static final int NOTIFICATIONN_IDEA_PUBLISHED = 14;
        public static final int NOTIFICATIONN_IDEA_DISCARDED = 15;
        public static final int NOTIFICATIONN_IDEA_NEW_INVEST = 16;
        public static final int NOTIFICATIONN_IDEA_ABOUT_EXPIRE_TO_STATUS_SUPPORTED = 17;
        public static final int NOTIFICATIONN_IDEA_NEW_TEAM_MEMBER = 18;
        public static final int NOTIFICATIONN_REQUEST_INVEST = 19;
        public static final int NOTIFICATIONN_IDEA_NEW_DOCUMENTS_ATTACHED = 20;
        public static final int NOTIFICATIONN_IDEA_THIRD_ROUND_ACTIVE = 21;
        public static final int NOTIFICATIONN_CHALLENGE_LAUNCHED = 22;//challenges
        public static final int NOTIFICATIONN_CHALLENGE_PROPOSED = 23;//challenges
        public static final int NOTIFICATIONN_CHALLENGE_ABOUT_TO_EXPIRE = 24;//challenges
        public static final int NOTIFICATIONN_CHALLENGE_EXPIRE = 25;//challenges


        /**
         * Tests the input against each known name in turn and returns the paired code. All names
         * differ, so the order of the tests does not change the result.
         */
        public static int getNotificationType(String strNotif) {
            // The constant is the receiver of equals, so a null input never throws. It simply
            // matches nothing and falls through to 0.
            if (NOTIFICATION_IDEA_COMMENTED.equals(strNotif)) {
                return NOTIFICATIONN_IDEA_COMMENTED;
            } else if (NOTIFICATION_IDEA_NEW_INVEST.equals(strNotif)) {
                return NOTIFICATIONN_IDEA_NEW_INVEST;
            } else if (NOTIFICATION_USER_FUNDS_EARNED.equals(strNotif)) {
                return NOTIFICATIONN_USER_FUNDS_EARNED;
            } else if (NOTIFICATION_IDEA_COMMENT_LIKE.equals(strNotif)) {
                return NOTIFICATIONN_IDEA_COMMENT_LIKE;
            } else if (NOTIFICATION_IDEA_PUBLISHED.equals(strNotif)) {
                return NOTIFICATIONN_IDEA_PUBLISHED;
            }else if (NOTIFICATION_IDEA_DISCARDED.equals(strNotif)) {
                return NOTIFICATIONN_IDEA_DISCARDED;
            } else if (NOTIFICATION_IDEA_SUPPORTED.equals(strNotif)) {
                return NOTIFICATIONN_IDEA_SUPPORTED;
            } else if (NOTIFICATION_IDEA_APPROVED.equals(strNotif)) {
                return NOTIFICATIONN_IDEA_APPROVED;
            } else if (NOTIFICATION_IDEA_PILOT_ACTIVE.equals(strNotif)) {
                return NOTIFICATIONN_IDEA_PILOT_ACTIVE;
            } else if (NOTIFICATION_INNOVATION_TEAM_INVITE.equals(strNotif)) {
                return NOTIFICATIONN_INNOVATION_TEAM_INVITE;
            } else if (NOTIFICATION_IDEA_IMPLEMENTED.equals(strNotif)) {
                return NOTIFICATIONN_IDEA_IMPLEMENTED;
            } else if (NOTIFICATION_IDEA_ABOUT_EXPIRE_TO_STATUS_APPROVED.equals(strNotif)) {
                return NOTIFICATIONN_IDEA_ABOUT_EXPIRE_TO_STATUS_APPROVED;
            } else if (NOTIFICATION_REJECTED.equals(strNotif)) {
                return NOTIFICATIONN_REJECTED;
            } else if (NOTIFICATION_ACCEPTED.equals(strNotif)) {
                return NOTIFICATIONN_ACCEPTED;
            } else if (NOTIFICATION_USER_TEAM_INVITE.equals(strNotif)) {
                return NOTIFICATIONN_USER_TEAM_INVITE;
            } else if (NOTIFICATION_USER_TEAM_REQUEST.equals(strNotif)) {
                return NOTIFICATIONN_USER_TEAM_REQUEST;
            } else if (NOTIFICATION_BADGE_EARNED.equals(strNotif)) {
                return NOTIFICATIONN_BADGE_EARNED;
            } else if (NOTIFICATION_NEW_RELEASE.equals(strNotif)) {
                return NOTIFICATIONN_NEW_RELEASE;
            } else if (NOTIFICATION_IDEA_ABOUT_EXPIRE_TO_STATUS_SUPPORTED.equals(strNotif)) {
                return NOTIFICATIONN_IDEA_ABOUT_EXPIRE_TO_STATUS_SUPPORTED;
            } else if (NOTIFICATION_IDEA_NEW_TEAM_MEMBER.equals(strNotif)) {
                return NOTIFICATIONN_IDEA_NEW_TEAM_MEMBER;
            } else if (NOTIFICATION_REQUEST_INVEST.equals(strNotif)) {
                return NOTIFICATIONN_REQUEST_INVEST;
            } else if (NOTIFICATION_IDEA_NEW_DOCUMENTS_ATTACHED.equals(strNotif)) {
                return NOTIFICATIONN_IDEA_NEW_DOCUMENTS_ATTACHED;
            } else if (NOTIFICATION_IDEA_THIRD_ROUND_ACTIVE.equals(strNotif)) {
                return NOTIFICATIONN_IDEA_THIRD_ROUND_ACTIVE;
            } else if (NOTIFICATION_CHALLENGE_LAUNCHED.equals(strNotif)) {
                return NOTIFICATIONN_CHALLENGE_LAUNCHED;
            } else if (NOTIFICATION_CHALLENGE_PROPOSED.equals(strNotif)) {
                return NOTIFICATIONN_CHALLENGE_PROPOSED;
            } else if (NOTIFICATION_CHALLENGE_ABOUT_TO_EXPIRE.equals(strNotif)) {
                return NOTIFICATIONN_CHALLENGE_ABOUT_TO_EXPIRE;
            } else if (NOTIFICATION_CHALLENGE_EXPIRE.equals(strNotif)) {
                return NOTIFICATIONN_CHALLENGE_EXPIRE;
            }  else if (NOTIFICATION_USE_LOSE_IT.equals(strNotif)) {
                // A new type needs a name constant, a unique code and a branch here. Without the
                // branch its notifications map to 0 and isValid always rejects them.
                return NOTIFICATIONN_USE_LOSE_IT;
            }

            //Default
            return NOTIFICATIONN_NONE;
        }
    }
}
