/*
 * Loads the team of an idea. The id replaces {id} in URL_SERVICES_IDEA_TEAM, the base gets code 0,
 * and init sets method 0 and a fresh Team tree.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.Team;

/**
 * Abre la conexion al equipo de una idea
 */
public class TeamConnection extends BaseConnection {

    public TeamConnection(final String id, Context c, NextinitConnectionListener listener) {
        super(c, listener,
                BaseConnection.URL_SERVICES_IDEA_TEAM.replace("{id}", id), 0);
        this.init();
    }

    private void init() {
        this.getConnection().setMethod(0);
        this.getConnection().setTree(new Team());
    }

}
