/*
 * Requests the challenge draft by GET, from the versioned draft path unless another URL is given,
 * with the same ApiObjectModel tree and ChallengeDetail-based ApiObjectJSONParser as the other
 * challenge connections, set in init once the base constructor has built the connection.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.deserializers.ApiObjectJSONParser;

public class ChallengeProposeDraftConnection extends BaseConnection {

    public ChallengeProposeDraftConnection(Context context, NextinitConnectionListener nextinitListened) {
        this(context, nextinitListened, URL_SERVICES_CHALLENGE_DRAFT);
    }

    public ChallengeProposeDraftConnection(Context context, NextinitConnectionListener nextinitListened, String url) {
        // method 0 is GET
        super(context, nextinitListened,url,0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
        getConnection().setTree(new ApiObjectModel());
        getConnection().setJsonParser(new ApiObjectJSONParser(new ChallengeDetail[1]));
    }
}
