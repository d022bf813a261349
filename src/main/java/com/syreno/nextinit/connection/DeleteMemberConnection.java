/*
 * Removes a member from an idea with method code 3 and reads the reply into OK.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.OK;

public class DeleteMemberConnection extends BaseConnection {

    public DeleteMemberConnection(String ideaId, String memberId, boolean isInnovationTeam, Context context,
                                  NextinitConnectionListener delegate) {
        // ideaId fills {id}, memberId fills {email}, and isInnovationTeam becomes the literal text
        // true or false in {initiative}.
        super(context, delegate,
                BaseConnection.URL_SERVICES_IDEA_DELETE_USER.replace("{id}", ideaId)
                .replace("{email}", memberId)
                .replace("{initiative}", (isInnovationTeam ? "true" : "false")), 3);
        init();
    }

    private void init() {
        getConnection().setMethod(3);
        getConnection().setTree(new OK());
    }
}
