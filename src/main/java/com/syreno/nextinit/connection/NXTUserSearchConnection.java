/*
 * Searches users at URL_FIND_USER or a given URL with method 0 and a one-element NXTSearchUser
 * array as tree. NXTUserSearchConfiguration holds the query. Its constructor is private, and
 * NXTUserSearchBuilder creates it by setting the pattern over fixed defaults. getValues turns the
 * configuration into the parameter map.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.User.NXTSearchUser;

import java.util.Hashtable;
import java.util.Map;

public class NXTUserSearchConnection extends BaseConnection {

    public static class NXTUserSearchConfiguration {
        private String searchPattern;
        private NXTUserSearchFunction searchFunction;
        private String groupIncludeKey;
        private String groupExcludeKey;
        private boolean searchExternal;

        /**
         * Defaults are function ALL, empty group keys and no external search; searchPattern stays
         * null until it is set.
         */
        private NXTUserSearchConfiguration() {
            this.searchFunction = NXTUserSearchFunction.ALL;
            this.groupIncludeKey = "";
            this.groupExcludeKey = "";
            this.searchExternal = false;
        }

        /**
         * Turns null group keys into "" because Hashtable throws NullPointerException on null
         * values.
         */
        private void ensureAllItemValid(){
            if(groupIncludeKey == null){
                groupIncludeKey = "";
            }

            if(groupExcludeKey == null){
                groupExcludeKey = "";
            }
        }

        public void setSearchPattern(String searchPattern) {
            this.searchPattern = searchPattern;
        }

        /**
         * The capacity of 5 matches the five entries. Example: pattern "ana" with defaults gives
         * e=ana, f=ALL, g="", gli="", se=false. searchPattern gets no default, so it must be set
         * before this call or put throws NullPointerException.
         */
        public Map<String,String> getValues(){
            Map<String,String> v = new Hashtable<String, String>(5);
            this.ensureAllItemValid();

            v.put("e",searchPattern);
            // Sends the enum constant's name, either INNOVATION or ALL.
            v.put("f",searchFunction.name());
            v.put("g",groupExcludeKey);
            v.put("gli",groupIncludeKey);
            v.put("se",String.valueOf(searchExternal));
            return v;
        }

    }

    public enum NXTUserSearchFunction {
        INNOVATION, ALL;
    }

    public static class NXTUserSearchBuilder {
        public static NXTUserSearchConfiguration defaultConfigurationWithPattern(String pattern) {
            NXTUserSearchConfiguration conf = new NXTUserSearchConfiguration();
            conf.setSearchPattern(pattern);
            return conf;
        }
    }

    public NXTUserSearchConnection(Context c,
                                                        NextinitConnectionListener listener) {
        this(c, listener, BaseConnection.URL_FIND_USER);
    }

    public NXTUserSearchConnection(Context c,
                                    NextinitConnectionListener listener, String url) {
        super(c, listener, url, 0);
        this.init();
    }

    private void init() {
        this.getConnection().setMethod(0);
        // The tree is an array of length one whose element is left null.
        NXTSearchUser[] t = new NXTSearchUser[1];
        this.getConnection().setTree(t);
    }

}// endof NXTUserSearchConnection
