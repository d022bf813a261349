/*
 * Uploads an image to a caller-given URL with base code 1 and method 1. The apiObject flag picks
 * the setup: either a plain FileInfo tree, or an ApiObjectModel tree with an ApiObjectJSONParser
 * built from a one-element FileInfo array.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.FileInfo;
import com.syreno.nextinit.model.deserializers.ApiObjectJSONParser;

public class UploadImageConnection extends BaseConnection {

    public UploadImageConnection(String url, Context c, NextinitConnectionListener l) {
        // Without the flag, apiObject is false, so the plain FileInfo tree is used.
        this(c,l,url, false);
    }

    public UploadImageConnection(String url, Context c, NextinitConnectionListener l, boolean apiObject) {
        // Does the same as the four-argument constructor, with the URL given first.
        this(c, l, url, apiObject);
    }

    public UploadImageConnection(Context c, NextinitConnectionListener listener, String url, boolean apiObject) {
        super(c, listener, url, 1);
        this.init(apiObject);
    }


    private void init(boolean apiObject) {
        this.getConnection().setMethod(1);
        if(apiObject){
            this.getConnection().setTree(new ApiObjectModel<>());
            // The FileInfo[1] array handed to the parser has its single element null.
            this.getConnection().setJsonParser(new ApiObjectJSONParser<>(new FileInfo[1]));
        }else{
            this.getConnection().setTree(new FileInfo());
        }

    }
}
