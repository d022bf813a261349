/*
 * Fetches one challenge by GET: the URL template, by default the versioned challenge detail path,
 * has its {id} token replaced with challengeId, and the JSON reply is parsed into an
 * ApiObjectModel through an ApiObjectJSONParser built on a one-element ChallengeDetail array.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.deserializers.ApiObjectJSONParser;

public class ChallengeDetailConnection extends BaseConnection {

    public ChallengeDetailConnection(Context context, NextinitConnectionListener nextinitListener, String challengeId) {
        this(context, nextinitListener, URL_SERVICES_CHALLENGE_DETAIL, challengeId);
    }

    public ChallengeDetailConnection(Context context, NextinitConnectionListener nextinitListener, String url,String challengeId) {
        // method 0 is GET
        super(context, nextinitListener,url.replace("{id}",challengeId), 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
        getConnection().setTree(new ApiObjectModel());
        getConnection().setJsonParser(new ApiObjectJSONParser(new ChallengeDetail[1]));
    }

}
