/*
 * Common contract for the URL-based downloaders chosen by NXTDownloadProvider: selecting by URL,
 * starting, cancelling, querying progress and replacing listeners.
 */
package com.syreno.nextinit.ideas.detail.Documents.Downloaders;

import android.content.Context;

public interface NXTDownloader {
    /**
     * Error string that DefaultFileDownloader passes to onError when the URL is already
     * downloading.
     */
    String ERROR_CODE_FILE_ALREADY_DOWNLOADING = "com.syreno.nextinit.ideas.detail.Documents.Downloaders.NXTDownloader.ERROR_CODE_FILE_ALREADY_DOWNLOADING";

    boolean canHandleURL(final String url);

    boolean isDefaultDownloader();

    void setContext(final Context context);

    void downloadFrom(final String url, final String destinationDir, final String filename, final long expectedFileSize, final NXTFileDownloaderListener listener);

    boolean isCurrentlyBeingdownloaded(String url);

    boolean cancelDownload(String url);

    /**
     * Returns a percentage for the URL, measured by the shown implementations from the file at
     * downloadPath against downloadSize.
     */
    int getDownloadState(String url, String downloadPath, long downloadSize);

    void updateListener(String url, final NXTFileDownloaderListener listener);

    void logout();
}
