/*
 * Sends a POST, to the challenge propose path unless another URL is given, and parses the JSON
 * reply into an ApiObjectModel through an ApiObjectJSONParser built on a one-element
 * ChallengeDetail array; init runs after the base constructor and sets the method again on the
 * connection it built.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.deserializers.ApiObjectJSONParser;

public class ChallengeProposeConnection extends BaseConnection {

    public ChallengeProposeConnection(Context context, NextinitConnectionListener nextinitListener) {
        this(context, nextinitListener, BaseConnection.URL_SERVICES_CHALLENGE_DRAFT_PROPOSE);
    }

    public ChallengeProposeConnection(Context context, NextinitConnectionListener nextinitListener, String url) {
        // method 2 is POST
        super(context, nextinitListener,url, 2);
        init();
    }

    private void init() {
        getConnection().setMethod(2);
        getConnection().setTree(new ApiObjectModel());
        getConnection().setJsonParser(new ApiObjectJSONParser(new ChallengeDetail[1]));
    }
}
