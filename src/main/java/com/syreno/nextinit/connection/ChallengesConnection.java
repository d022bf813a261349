package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.deserializers.ApiObjectJSONParser;

/**
 * Loads challenge details with method 0, the same code the constructor passes to the base class.
 */
public class ChallengesConnection extends BaseConnection {

    public ChallengesConnection(Context context, NextinitConnectionListener delegate) {
        this(context, delegate, "https://app.ideas-service.example/m/v1.0/challenge");
    }

    public ChallengesConnection(Context context, NextinitConnectionListener delegate, String url) {
        super(context, delegate, url, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
        NextinitJSONTree tree = new ApiObjectModel<ChallengeDetail>();
        getConnection().setTree(tree);
        // The one-element array tells the parser which element type to build inside the
        // ApiObjectModel.
        NextinitJSONStreamParser mParser = new ApiObjectJSONParser<>(new ChallengeDetail[1]);
        getConnection().setJsonParser(mParser);
    }
}
