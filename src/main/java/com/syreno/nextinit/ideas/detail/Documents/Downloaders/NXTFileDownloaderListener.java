/*
 * Callbacks a downloader sends for one URL: start, percentage progress, the finished file, or an
 * error message.
 */
package com.syreno.nextinit.ideas.detail.Documents.Downloaders;

import java.io.File;

public interface NXTFileDownloaderListener {

    public void onStart();

    public void onProgress(int progress);

    public void onFinish(File file);

    public void onError(String error);
}
