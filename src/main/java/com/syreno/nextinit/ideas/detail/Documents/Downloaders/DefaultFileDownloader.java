/*
 * Downloads any URL through the DLManager singleton and acts as the fallback downloader. Every
 * operation looks up DLManager with the stored application context. Caller listeners are wrapped
 * in NXTDLTaskListener, which holds them weakly, forwards DLManager's callbacks, and turns the
 * library's already-downloading error into this package's error code.
 */
package com.syreno.nextinit.ideas.detail.Documents.Downloaders;

import android.content.Context;

import cn.aigestudio.downloader.bizs.DLManager;
import cn.aigestudio.downloader.interfaces.DLTaskListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class DefaultFileDownloader implements NXTDownloader {

    private Context context;

    @Override
    public void setContext(final Context context) {
        // Keeps only the application context, so the Activity passed in is not retained by this
        // instance, which NXTDownloadProvider caches statically.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean canHandleURL(final String url) {
        // Accepts every URL, so NXTDownloadProvider must try it last.
        return true;
    }

    @Override
    public boolean isDefaultDownloader() {
        return true;
    }

    public void downloadFrom(final String url, final String destinationDir, final String filename, final long expectedFileSize, final NXTFileDownloaderListener listener) {
        DLManager.getInstance(this.context).dlStart(url, destinationDir, new NXTDLTaskListener(listener), filename, expectedFileSize);
    }

    @Override
    public boolean isCurrentlyBeingdownloaded(String url) {
        return DLManager.getInstance(this.context).isCurrentlyBeingDownloaded(url);
    }

    @Override
    public boolean cancelDownload(String url) {
        // Read before cancelling, since the state changes afterwards.
        final boolean isDownloading = this.isCurrentlyBeingdownloaded(url);
        DLManager.getInstance(this.context).dlCancel(url);
        return isDownloading;
    }

    @Override
    public int getDownloadState(String url, String downloadPath, long downloadSize) {
        // DLManager's own percentage wins. Only 0 falls back to the file on disk: a known size
        // gives, for example, 600 of 1200 bytes = 50, and with a size of 0 an existing file counts
        // as complete.
        int percent = DLManager.getInstance(this.context).getDownloadedPercent(url);
        if (percent == 0) {
            final File file = new File(downloadPath);
            if (file.exists()) {
                if (downloadSize == 0) {
                    percent = 100;
                } else {
                    percent = (int) ((file.length() / (float) downloadSize) * 100);
                }
            }
        }
        return percent;
    }

    public void updateListener(String url, final NXTFileDownloaderListener listener) {
        // A new wrapper replaces the one DLManager holds for the URL.
        DLManager.getInstance(this.context).updateListenerForURL(url, new NXTDLTaskListener(listener));
    }

    @Override
    public void logout() {

    }

    /**
     * The weak reference keeps DLManager's hold on this wrapper from keeping the caller's listener
     * alive. Each callback calls super first, then forwards only if the listener still exists.
     */
    private static class NXTDLTaskListener extends DLTaskListener {

        private final WeakReference<NXTFileDownloaderListener> listener;

        public NXTDLTaskListener(final NXTFileDownloaderListener listener) {
            this.listener = new WeakReference<>(listener);
        }

        @Override
        public void onStart(String fileName, String realUrl) {
            super.onStart(fileName, realUrl);
            final NXTFileDownloaderListener downloadListener = this.listener.get();
            if (downloadListener != null) {
                downloadListener.onStart();
            }
        }

        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
            final NXTFileDownloaderListener downloadListener = this.listener.get();
            if (downloadListener != null) {
                downloadListener.onProgress(progress);
            }
        }

        @Override
        public void onFinish(File file) {
            super.onFinish(file);
            final NXTFileDownloaderListener downloadListener = this.listener.get();
            if (downloadListener != null) {
                downloadListener.onFinish(file);
            }
        }

        @Override
        public void onError(String error) {
            super.onError(error);
            final NXTFileDownloaderListener downloadListener = this.listener.get();
            if (downloadListener != null) {
                downloadListener.onError(this.getCorrectError(error));
            }
        }

        /**
         * Any code other than "1" is passed through unchanged.
         */
        private String getCorrectError(final String errorNumber) {
            if (String.valueOf(1).equals(errorNumber)
                    ) //Fehlercode von der Adroid-Download-Bibliothek, die File wird bereits gedownloaded
                return NXTDownloader.ERROR_CODE_FILE_ALREADY_DOWNLOADING;
            else
                return errorNumber;
        }
    }
}
