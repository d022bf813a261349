/*
 * Service connection for active goals, using the fixed URL unless one is given. init sets method 0
 * and passes a new array of 100 GoalDetail slots, all null, as the tree.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.GoalDetail;

public class ActiveGoalsConnection extends BaseConnection {

    public ActiveGoalsConnection(Context context, NextinitConnectionListener listener) {
        this(context, listener, BaseConnection.URL_SERVICES_ACTIVE_GOALS);
    }

    public ActiveGoalsConnection(Context context, NextinitConnectionListener listener, String URL) {
        super(context, listener,  URL, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
        getConnection().setTree(new GoalDetail[100]);
    }
}
