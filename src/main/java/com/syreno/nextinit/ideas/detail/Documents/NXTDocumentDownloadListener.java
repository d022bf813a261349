package com.syreno.nextinit.ideas.detail.Documents;

import com.syreno.nextinit.model.NXTIdeaDocument;

import java.io.File;

/**
 * Interface implemented by the object that will receive events when a document is downloaded
 */
public interface NXTDocumentDownloadListener
{
    /**
     * Called when the download starts
     */
    void onStart(NXTIdeaDocument doc);

    /**
     * This method is called in order to report the download progress
     *
     * @param progress progress
     */
    void onProgress(NXTIdeaDocument doc, int progress);

    /**
     * This method is called when the download is finished
     *
     * @param location Location of local file
     */
    void onFinish(NXTIdeaDocument doc, File location);

    /**
     * Error downloading
     *
     * @param message Error message
     */
    void onError(NXTIdeaDocument doc, String message);
}
