/*
 * Reports an idea: its id fills {id}, credentials are configured, and no method or tree is set.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class IdeaReportInnapropiateConnection extends BaseConnection {

    public IdeaReportInnapropiateConnection(Context context, NextinitConnectionListener delegate, String id) {
        this(context, BaseConnection.URL_IDEA_REPORT_INNAPROPIATE.replace("{id}", id), delegate);
    }

    /**
     * Putting url before delegate keeps this signature distinct from the other constructor.
     */
    public IdeaReportInnapropiateConnection(Context context, String url, NextinitConnectionListener delegate) {
        super(context, delegate, url, 1);
        configureCredentials();

    }
}
