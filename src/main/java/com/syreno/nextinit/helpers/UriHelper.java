/*
 * Splits a URI's string form by hand: the path is the text after the first ":/" and before "?",
 * and the query is the text after "?".
 */
package com.syreno.nextinit.helpers;

import android.net.Uri;

public class UriHelper {

    public static final String getPath(Uri uri) {
        String str = uri.toString();
        // remove prefix
        str = str.substring(str.indexOf(":/") + 2);

        // check query
        int posQuery = str.indexOf("?");
        if (posQuery != -1) {
            str = str.substring(0, posQuery);
        }

        return str;
    }


    public static final String getQuery(Uri uri) {
        String str = uri.toString();

        // When there is no "?", an empty query is returned.
        int posQuery = str.indexOf("?");
        if (posQuery != -1) {
            str = str.substring(posQuery + 1);
        } else {
            str = "";
        }

        return str;
    }

}
