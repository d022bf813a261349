/*
 * Prepares a request to the draft set-main-image URL with method code 1. The reply is read into an
 * ApiObjectModel<FileInfo> through an ApiObjectJSONParser. The short constructor only supplies the
 * default URL, and the long one does all the setup.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.framework.library.json.JSONParser;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.FileInfo;
import com.syreno.nextinit.model.deserializers.ApiObjectJSONParser;

public class ChallengeProposeDraftSetMainImageConnection extends BaseConnection {

    public ChallengeProposeDraftSetMainImageConnection(Context context, NextinitConnectionListener delegate) {
        this(context, delegate, BaseConnection.URL_SERVICES_CHALLENGE_DRAFT_SET_MAIN_IMAGE);
    }

    public ChallengeProposeDraftSetMainImageConnection(Context context, NextinitConnectionListener delegate, String url) {
        super(context, delegate, url, 1);
        init();
    }

    /**
     * The tree and the parser must agree on FileInfo as the item type, so change both together.
     */
    private void init() {
        getConnection().setMethod(1);
        java.io.Serializable tree = new ApiObjectModel<FileInfo>();
        getConnection().setTree(tree);
        JSONParser<?> mParser = new ApiObjectJSONParser<>(new FileInfo[1]);
        getConnection().setJsonParser(mParser);
    }
}
