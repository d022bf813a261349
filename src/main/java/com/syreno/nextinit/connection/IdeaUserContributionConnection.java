/*
 * Reads, adds, updates or removes a user's contribution to an idea, with one enum value choosing
 * both the method code and how the reply is parsed. The identifier replaces {IDENTIFIER} in the
 * URL before BaseConnection is built. init then configures credentials, sets the method from the
 * same enum and picks a tree and parser to match.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.framework.library.json.JSONParser;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.IdeaUserContribution;
import com.syreno.nextinit.model.deserializers.ApiObjectJSONParser;
import com.syreno.nextinit.model.deserializers.IdeaUserContributionDeserializer;
import com.syreno.nextinit.model.deserializers.NXTIdeaApiObjectDeserializerConfigurator;

public class IdeaUserContributionConnection extends BaseConnection {

    /**
     * This field is not final; the constructor sets it once, after super returns.
     */
    private IdeaUserContributionType type;

    /**
     * Creates an instance of this connection for a user contribution to an Idea
     */
    public IdeaUserContributionConnection(final Context c, final NextinitConnectionListener l, final String ideaIdentifier, IdeaUserContributionType type) {
        this(c, l, BaseConnection.URL_SERVICES_IDEA_CONTRIBUTIONS, ideaIdentifier, type);
    }

    public IdeaUserContributionConnection(final Context c, final NextinitConnectionListener l, String url, final String ideaIdentifier, IdeaUserContributionType type) {
        // A null type throws NullPointerException here, because the arguments, including getType,
        // are evaluated before super runs.
        super(c, l, url.replace("{IDENTIFIER}", ideaIdentifier), type.getType());
        this.type = type;
        init(type);
    }

    private void init(IdeaUserContributionType type) {
        configureCredentials();
        getConnection().setMethod(type.getType());
        // For example, POST sets method 1, a single IdeaUserContribution tree and
        // IdeaUserContributionDeserializer, and GET uses the ApiObjectModel wrapper. DELETE falls
        // to default, so no tree or parser is set.
        switch (type) {
            case GET:
                java.io.Serializable tree1 = new ApiObjectModel<IdeaUserContribution>();
                getConnection().setTree(tree1);
                JSONParser<?> mParser = new ApiObjectJSONParser<>(new IdeaUserContribution[1], new NXTIdeaApiObjectDeserializerConfigurator());
                getConnection().setJsonParser(mParser);
                break;
            case POST:
            case PUT:
                java.io.Serializable tree2 = new IdeaUserContribution();
                getConnection().setTree(tree2);
                JSONParser<?> mParser2 = new IdeaUserContributionDeserializer<IdeaUserContribution>();
                getConnection().setJsonParser(mParser2);
                break;
            default:
                break;
        }
    }

    public IdeaUserContributionType getType() {
        return type;
    }

    /**
     * Each constant's code equals its declaration position: GET 0, POST 1, PUT 2 and DELETE 3.
     */
    public enum IdeaUserContributionType {
        GET(0), POST(1),
        PUT(2), DELETE(3);
        private int type;

        private IdeaUserContributionType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
