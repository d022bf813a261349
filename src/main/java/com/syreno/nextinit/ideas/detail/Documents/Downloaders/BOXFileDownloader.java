/*
 * Downloads files behind Box shared links for URLs starting with the Box web app address, and asks
 * the user to log in first when the session has no user. Requests that arrive before login are
 * parked in downloaderInfoHashMap. They are started from authListener once authentication
 * succeeds, or failed through failWaitingDownloads when it does not. Each download resolves the
 * shared link to an item, then fetches that item by id to the destination path on the BoxMan
 * executor, reporting through a weakly held listener stored per URL. The listener map also records
 * which URLs are in progress, and cancelDownload uses the stored task to stop a running transfer.
 */
package com.syreno.nextinit.ideas.detail.Documents.Downloaders;

import android.app.Activity;
import android.content.Context;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiShare;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.models.BoxSharedLinkSession;
import com.box.androidsdk.content.models.BoxUser;
import com.box.androidsdk.content.requests.BoxRequestsShare;
import com.box.androidsdk.content.requests.BoxResponse;
import com.framework.library.helper.LOG;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.managers.BoxMan;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

public class BOXFileDownloader implements NXTDownloader, BoxAuthentication.AuthListener {

    /**
     * Keyed by URL. An entry makes the URL count as in progress for isCurrentlyBeingdownloaded,
     * and it is removed when the download finishes, fails or is cancelled. The weak references let
     * a listener be garbage collected, after which its callbacks are dropped without notice.
     */
    private final ConcurrentHashMap<String, WeakReference<NXTFileDownloaderListener>> downloadListeners = new ConcurrentHashMap<String, WeakReference<NXTFileDownloaderListener>>();
    /**
     * Running download tasks by URL. The map is created lazily by getDownloadHashMap and read by
     * cancelDownload.
     */
    private HashMap<String, BoxFutureTask<BoxDownload>> downloadHashMap;//dann nur mal zum cancelen, add und removen brauch ich
    /**Liste wo ich die url und destination speicher zwischen und wenn man auf den User wartet
     * */
    private final HashMap<String, DownloaderInfo> downloaderInfoHashMap = new HashMap<String, DownloaderInfo>();

    /**
     * Created lazily by getSession and replaced by the session returned from a successful login.
     */
    private BoxSession session;
    /**
     * Set through setContext. getSession asserts that it is non-null, so setContext must run
     * before the first download.
     */
    private Context context;


    private HashMap<String, BoxFutureTask<BoxDownload>> getDownloadHashMap() {
        if (this.downloadHashMap == null) {
            this.downloadHashMap = new HashMap<String, BoxFutureTask<BoxDownload>>();
        }
        return this.downloadHashMap;
    }

    /**
     * Configures BoxMan before building the session, applies BoxMan's session settings afterwards,
     * and registers this object for authentication events. The passed context is only used on the
     * first call.
     */
    private BoxSession getSession(Context context) {
        assert (context != null);
        if (this.session == null) {
            BoxMan.configure();
            this.session = new BoxSession(context);
            BoxMan.configureSession(this.session);
            this.session.setSessionAuthListener(this);
        }
        return this.session;
    }

    @Override
    public boolean canHandleURL(final String url) {
        return url.startsWith("https://app.box.com");
    }

    @Override
    public boolean isDefaultDownloader() {
        return false;
    }

    @Override
    public void downloadFrom(final String url, final String destinationDir, final String filename, final long expectedFileSize, final NXTFileDownloaderListener listener) {
        // The listener is registered first, so a request already waiting for login sends its later
        // callbacks to the newest listener.
        this.updateListener(url, listener);
        // A URL already waiting for login is not queued a second time; only its listener was
        // replaced above.
        if (downloaderInfoHashMap.get(url) == null) {
            // For example, "docs" and "report.pdf" give "docs/report.pdf" on Android.
            final String destinationPath = destinationDir + File.separator + filename;
            final BoxSession theBoxSession = this.getSession(this.context);
            final BoxUser user = theBoxSession.getUser();
            // With no logged-in user, the code shows the login hint, starts authentication and
            // parks the request. authListener resumes it after login.
            if (user == null) {
                AlertHelper.showAlert(this.context, R.string.com_syreno_nextinit_nextinit_idea_detail_document_download_box_login_required);
                BoxFutureTask<BoxSession> authTask = theBoxSession.authenticate();
                authTask.addOnCompletedListener(this.authListener);
                this.downloaderInfoHashMap.put(url, new DownloaderInfo(destinationPath, expectedFileSize));
            } else
                this.proceedDownload(url, destinationPath, expectedFileSize);
        }
    }

    /**
     * Runs in two asynchronous steps on the BoxMan executor. First the shared-link request
     * resolves the URL to a BoxItem. Then its completion callback starts a file download by that
     * item's id, through a session bound to the shared link.
     */
    private void proceedDownload(final String url, final String destinationPath, final long expectedFileSize) {
        final BoxSession theBoxSession = this.getSession(this.context);
        final BoxApiShare shareApi = new BoxApiShare(theBoxSession);
        final BoxRequestsShare.GetSharedLink sharedLink = shareApi.getSharedLinkRequest(url);
        BoxFutureTask<com.box.androidsdk.content.models.BoxItem> sharedLinkk2BoxFileTask = sharedLink.toTask();
        sharedLinkk2BoxFileTask.addOnCompletedListener(new BoxFutureTask.OnCompletedListener<com.box.androidsdk.content.models.BoxItem>() {
            @Override
            public void onCompleted(final BoxResponse<com.box.androidsdk.content.models.BoxItem> response) {
                if (response.isSuccess()) {
                    BoxItem resultItem = response.getResult();
                    // If the listener is gone, or was removed by cancelDownload while the link was
                    // resolving, the file download is not started and nothing is reported.
                    NXTFileDownloaderListener downloadListener = getDownloadListenerForKey(url);
                    if (downloadListener != null) {
                        final BoxSharedLinkSession session = new BoxSharedLinkSession(url, theBoxSession);
                        session.setSharedLink(url);
                        final BoxApiFile fileApi = new BoxApiFile(session);
                        final File outFile = new File(destinationPath);
                        try {
                            // Parent directories and an empty target file are created up front. An
                            // exception here, or while building the task, is reported through
                            // onError in the catch block.
                            outFile.getParentFile().mkdirs();
                            outFile.createNewFile();

                            BoxFutureTask<BoxDownload> downloadTask = fileApi.getDownloadRequest(outFile, resultItem.getId()).setProgressListener(new ProgressListener() {
                                @Override
                                public void onProgressChanged(long numBytes, long totalBytes) {
                                    final NXTFileDownloaderListener downloadListener = getDownloadListenerForKey(url);
                                    if (downloadListener != null) {
                                        // Gives the percentage of bytes received; for example, 512
                                        // of 2048 bytes gives 100 * 0.25 = 25.
                                        downloadListener.onProgress((int) (100f * ((float) numBytes / totalBytes)));
                                    }
                                }
                            }).toTask();
                            // The task is stored before submission so cancelDownload can reach it
                            // while it runs.
                            getDownloadHashMap().put(url, downloadTask);
                            downloadTask.addOnCompletedListener(new BoxFutureTask.OnCompletedListener<BoxDownload>() {
                                @Override
                                public void onCompleted(BoxResponse<BoxDownload> response) {
                                    // Removing the listener ends the in-progress state reported by
                                    // isCurrentlyBeingdownloaded, whether the download succeeded
                                    // or failed.
                                    final NXTFileDownloaderListener downloadListener = getAndRemoveDownloadListenerForKey(url, true);
                                    if (downloadListener != null) {
                                        if (response.isSuccess()) {
                                            downloadListener.onFinish(response.getResult().getOutputFile());
                                        } else {
                                            downloadListener.onError(response.getException().getLocalizedMessage());
                                        }
                                    }
                                    // The file of a failed transfer is deleted, even when no
                                    // listener is left, so getDownloadState, which measures the
                                    // file on disk, does not report it as partly done.
                                    if (!response.isSuccess()) {
                                        final File outFile = new File(destinationPath);
                                        outFile.delete();
                                    }
                                }
                            });
                            BoxMan.getExecutor().submit(downloadTask);
                        } catch (Exception e) {
                            downloadListener = getAndRemoveDownloadListenerForKey(url, true);
                            if (downloadListener != null) {
                                downloadListener.onError(e.getLocalizedMessage());
                            }
                        }
                    }
                } else {
                    // Shared-link resolution failed: the listener is removed and told the error.
                    final NXTFileDownloaderListener downloadListener = getAndRemoveDownloadListenerForKey(url, true);
                    if (downloadListener != null) {
                        downloadListener.onError(response.getException().getLocalizedMessage());
                    }
                }
            }
        });
        // Only the first step is submitted here; the download task is submitted from the callback
        // above.
        BoxMan.getExecutor().submit(sharedLinkk2BoxFileTask);
    }

    @Override
    public boolean isCurrentlyBeingdownloaded(String url) {
        // True from downloadFrom or updateListener until the listener entry is removed.
        return this.downloadListeners.containsKey(url);
    }

    @Override
    public synchronized boolean cancelDownload(String url) {
        // Captured before the maps are cleared, because the listener entry is removed below.
        final boolean wasDownloading = this.downloadListeners.containsKey(url);
        LOG.d("canceling download contained key " + String.valueOf(wasDownloading));
        final BoxFutureTask<BoxDownload> boxDownload = this.getDownloadHashMap().get(url);
        if (boxDownload != null) {
            try {
                // cancel(true) allows interrupting the running transfer; any CancellationException
                // is ignored.
                boxDownload.cancel(true);
            } catch (CancellationException ex) {

            }

        }
        // Clears the task, any login wait entry and the listener. The URL then no longer reports
        // as downloading, and callbacks that look up the listener find none.
        this.getDownloadHashMap().remove(url);
        this.downloaderInfoHashMap.remove(url);
        this.getAndRemoveDownloadListenerForKey(url, true);
        return wasDownloading;
    }

    @Override
    public synchronized int getDownloadState(String url, String downloadPath, long downloadSize) {
        // Derived from the file on disk. A missing file gives 0. With a known size, the result is
        // bytes on disk over expected size; for example, 300 of 1200 bytes gives 25. With size 0
        // nothing can be compared, so the result is 50 while a listener is registered and 100
        // otherwise.
        final File file = new File(downloadPath);
        if (file.exists()) {
            if (downloadSize == 0) {
                return this.isCurrentlyBeingdownloaded(url) ? 50 : 100;
            } else {
                float percent = (file.length() / (float) downloadSize) * 100f;
                return (int) percent;
            }
        } else
            return 0;
    }

    @Override
    public void updateListener(String url, NXTFileDownloaderListener listener) {
        // Replaces any previous listener for the URL, and on its own marks the URL as in progress.
        this.downloadListeners.put(url, new WeakReference<NXTFileDownloaderListener>(listener));
    }

    @Override
    public void setContext(Context context) {
        // The context is also passed to AlertHelper for the login hint, and the assert expects an
        // Activity.
        assert (context instanceof Activity);
        this.context = context;
    }

    @Override
    public void logout() {
        // Shuts down BoxMan first, then blocks the calling thread until the session logout
        // completes; failures are only printed.
        BoxMan.shutdown();
        if (this.session != null) {
            try {
                this.session.logout().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the listener without unregistering it, which the progress callbacks rely on.
     */
    private NXTFileDownloaderListener getDownloadListenerForKey(String url) {
        return getAndRemoveDownloadListenerForKey(url, false);
    }

    /**
     * Returns null when no entry exists or the listener has been collected. With remove set, the
     * entry is dropped even when its listener is already gone.
     */
    private NXTFileDownloaderListener getAndRemoveDownloadListenerForKey(String url, boolean remove) {
        final boolean containsKey = this.downloadListeners.containsKey(url);
        WeakReference<NXTFileDownloaderListener> listener = this.downloadListeners.get(url);
        NXTFileDownloaderListener weekListener = null;
        if (listener != null) {
            if (remove)
                this.downloadListeners.remove(url);
            weekListener = listener.get();
        }
        return weekListener;
    }

    /**
     * Discards the downloads waiting for login and reports the error to their listeners.
     */
    private void failWaitingDownloads(Exception ex) {
        // Keys are copied and the map cleared under its lock; the listeners are called after the
        // lock is released.
        final String[] keys;
        synchronized (downloaderInfoHashMap) {
            keys = downloaderInfoHashMap.keySet().toArray(new String[0]);
            downloaderInfoHashMap.clear();
        }
        for (String key : keys) {
            final NXTFileDownloaderListener listener = getAndRemoveDownloadListenerForKey(key, true);
            if (listener != null) {
                // A null exception yields a null message.
                listener.onError(ex != null ? ex.getLocalizedMessage() : null);
            }
        }
    }

    /**
     * Startet nach erfolgreicher Anmeldung die wartenden Downloads.
     */
    private final BoxFutureTask.OnCompletedListener<BoxSession> authListener = new BoxFutureTask.OnCompletedListener<BoxSession>() {
        @Override
        public void onCompleted(BoxResponse<BoxSession> response) {
            // On success, the returned session replaces the stored one before each parked request
            // starts with its saved path and size. The map is cleared afterwards, still under the
            // lock.
            if (response.isSuccess()) {
                BOXFileDownloader.this.session = response.getResult();
                synchronized (downloaderInfoHashMap) {
                    Set<String> keys = downloaderInfoHashMap.keySet();
                    for (String key : keys) {
                        DownloaderInfo downInfo = downloaderInfoHashMap.get(key);
                        BOXFileDownloader.this.proceedDownload(key, downInfo.downloadPath, downInfo.expectedFileSize);
                    }
                    downloaderInfoHashMap.clear();
                }
            } else {
                // A failed login fails every parked request.
                failWaitingDownloads(response.getException());
            }
        }
    };

    @Override
    public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {
        LOG.d("");
    }

    @Override
    public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {
        LOG.d("");
    }

    @Override
    public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
        // A failure reported by the session fails parked requests the same way a failed login task
        // does.
        failWaitingDownloads(ex); //Wartende Downloads verwerfen
        LOG.d("");
    }

    @Override
    public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
        // Parked requests are dropped without calling their listeners, whose entries stay in
        // downloadListeners.
        downloaderInfoHashMap.clear(); //Wartende Downloads verwerfen
        LOG.d("");
    }

    /**
     * Holds the arguments of a request waiting on login; they are replayed into proceedDownload.
     */
    private static class DownloaderInfo {
        public String downloadPath;
        public long expectedFileSize;

        public DownloaderInfo(String downloadPath, long expectedFileSize) {
            this.downloadPath = downloadPath;
            this.expectedFileSize = expectedFileSize;
        }
    }
}
