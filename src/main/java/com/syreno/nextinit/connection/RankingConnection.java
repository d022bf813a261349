/*
 * Loads rankings from URL_SERVICES_RANKING or a given URL with base code 0 and method 0. Unlike
 * most connections here, it gets a dedicated RankingDataJSONParser alongside its fresh Rankings
 * tree.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.Rankings;
import com.syreno.nextinit.model.deserializers.RankingDataJSONParser;

public class RankingConnection extends BaseConnection {

    public RankingConnection(final Context c, NextinitConnectionListener listener) {
        this(c, listener, BaseConnection.URL_SERVICES_RANKING);
    }

    public RankingConnection(Context c, NextinitConnectionListener listener, String url) {
        super(c, listener, url, 0);
        this.init();
    }

    private void init() {
        this.getConnection().setMethod(0);
        this.getConnection().setTree(new Rankings());
        this.getConnection().setJsonParser(new RankingDataJSONParser<>());
    }
}
