/*
 * Builds a method-0 request for the challenges list, whose reply is read into
 * ApiObjectModel<ChallengeDetail> by an ApiObjectJSONParser given a ChallengeDetail array. The
 * two-argument constructor supplies the default URL, and the three-argument one applies the same
 * setup to any URL.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.framework.library.json.JSONParser;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.deserializers.ApiObjectJSONParser;

public class ChallengesConnection extends BaseConnection {

    public ChallengesConnection(Context context, NextinitConnectionListener delegate) {
        this(context, delegate, BaseConnection.URL_SERVICES_CHALLENGES);
    }

    public ChallengesConnection(Context context, NextinitConnectionListener delegate, String url) {
        super(context, delegate, url, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
        java.io.Serializable tree = new ApiObjectModel<ChallengeDetail>();
        getConnection().setTree(tree);
        JSONParser<?> mParser = new ApiObjectJSONParser<>(new ChallengeDetail[1]);
        getConnection().setJsonParser(mParser);
    }
}
