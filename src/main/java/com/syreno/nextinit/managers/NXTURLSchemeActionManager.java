package com.syreno.nextinit.managers;

import android.content.Context;
import android.content.Intent;

import com.syreno.nextinit.URLSchemeAction.BaseUrlSchemeActionHandler;
import com.syreno.nextinit.URLSchemeAction.PathUrlSchemeActionHandler;
import com.syreno.nextinit.URLSchemeAction.QueryStringUrlSchemeActionHandler;

/**
 * Keeps the deep link the app was started with until a screen can run it. A link with a query
 * string ("...?action=go_to_idea&ns=..&ideaK=..") goes to the query-string handler, any other one
 * ("nextinit://ns/go_to_idea/id") to the path handler.
 */
public class NXTURLSchemeActionManager {

    /**
     * Only one pending link is kept; a newer VIEW intent replaces the handler and its action.
     */
    private static BaseUrlSchemeActionHandler handler;

    private NXTURLSchemeActionManager() {
    }

    public static void handleIntent(Intent intent) {
        // Intents that are not VIEW or carry no data leave the pending action as it was.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            // getQuery is null when the link has no "?" part.
            if (intent.getData().getQuery() != null) {
                handler = new QueryStringUrlSchemeActionHandler();
            } else {
                handler = new PathUrlSchemeActionHandler();
            }
            handler.handleIntent(intent);
        }
    }

    /**
     * Runs the pending action, if any; the handler forgets it once run.
     */
    public static void handleAction(Context context) {
        if (handler != null && handler.hasActionToProcess()) {
            handler.handleAction(context);
        }
    }
}
