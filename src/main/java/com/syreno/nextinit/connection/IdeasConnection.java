/*
 * Lists ideas with method code 0, from either the search URL or the filter URL. The reply is read
 * into ApiObjectModel<Idea> through an ApiObjectJSONParser configured with
 * NXTIdeaApiObjectDeserializerConfigurator. The URL is fixed at construction, and init only sets
 * the method, tree and parser.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.framework.library.json.JSONParser;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.deserializers.ApiObjectJSONParser;
import com.syreno.nextinit.model.deserializers.NXTIdeaApiObjectDeserializerConfigurator;

public class IdeasConnection extends BaseConnection {

    public IdeasConnection(Context appContext, NextinitConnectionListener delegate, boolean isSearchQuery,
                           String searchQuery) {
        // When the flag is true, searchQuery is appended to the search URL as given, and a null
        // one appends the text null. When it is false, searchQuery is ignored.
        this(appContext, delegate, isSearchQuery ? BaseConnection.URL_SERVICES_IDEAS_SEARCH + searchQuery :
                BaseConnection.URL_SERVICES_IDEAS_FILTER);
    }

    public IdeasConnection(Context appContext, NextinitConnectionListener delegate, String url) {
        super(appContext, delegate, url, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
        java.io.Serializable tree = new ApiObjectModel<Idea>();
        getConnection().setTree(tree);
        JSONParser<?> mParser = new ApiObjectJSONParser<>(new Idea[1], new NXTIdeaApiObjectDeserializerConfigurator());
        getConnection().setJsonParser(mParser);
    }
}
