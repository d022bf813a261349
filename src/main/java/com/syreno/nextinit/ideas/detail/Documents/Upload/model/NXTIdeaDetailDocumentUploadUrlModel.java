/*
 * Holds the upload URL returned by the server, read by Gson from the uploadUrl field.
 */
package com.syreno.nextinit.ideas.detail.Documents.Upload.model;

import com.google.gson.annotations.SerializedName;

public class NXTIdeaDetailDocumentUploadUrlModel {
    @SerializedName("uploadUrl")
    String uploadUrl;

    public String getUploadUrl() {
        return uploadUrl;
    }
}
