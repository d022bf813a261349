/*
 * Holds the server's reply to a file upload, which is the list of stored files, together with the
 * client-side upload size limit.
 */
package com.syreno.nextinit.ideas.detail.Documents.Upload.model;

import android.content.Context;
import android.text.format.Formatter;

import com.google.gson.annotations.SerializedName;
import com.syreno.nextinit.model.NXTIdeaDocument;

public class NXTIdeaDetailDocumentUploadUrlResponse {

    /**
     * 100 * 1024 * 1024 = 104857600 bytes; the product fits in an int before it is widened to
     * long.
     */
    public static final long MAX_UPLOAD_FILE_SIZE = 100*1024*1024;

    @SerializedName("files")
    NXTIdeaDocument[] documents;

    public NXTIdeaDocument[] getDocuments() {
        return documents;
    }

    public NXTIdeaDocument getFirstDocument() {
        // Returns null when the files array is missing or empty.
        return documents==null || documents.length == 0 ? null : documents[0];
    }

    public static String getMaxUploadFileSize(Context context) {
         return Formatter.formatShortFileSize(context, MAX_UPLOAD_FILE_SIZE);
    }
}
