/*
 * Downloads images by URL into a disk LRU cache and tells registered listeners when each download
 * ends or fails. One shared instance owns the cache and a background looper thread on which
 * requests start. It also keeps two tables keyed by URL: the listeners waiting for that URL and
 * the connection in flight. download registers a listener and posts a request unless the image is
 * already cached; the connection callbacks then save the body, drop the in-flight entry, and
 * notify and clear that URL's listeners, who read the bitmap through getFromCache.
 */
package com.syreno.nextinit.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.valrodex.bitmap.util.DiskLruCache;
import com.framework.library.connection.ConnectionInterfaces;
import com.framework.library.exception.ConnectionException;
import com.framework.library.helper.LOG;
import com.framework.library.memory.FlushedInputStream;
import com.framework.library.memory.StreamUtils;
import com.framework.library.model.ConnectionResponse;
import com.framework.library.util.Functions;
import com.framework.library.view.ManagedImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class NXTImageDownloader implements ConnectionInterfaces.ConnectionListener {
    private static NXTImageDownloader singleton = null;
    private static final int IMG_CACHE_INDEX = 0;
    private DiskLruCache diskCache;
    private Context c;
    /**
     * Listeners are held weakly, so a pending download does not keep a waiting view alive; cleared
     * references stay in the list until the URL's request ends.
     */
    private Hashtable<String, ArrayList<WeakReference<ImageDownloaderListener>>> listeners;
    /**
     * A non-null entry for a URL marks a request as started, and download then posts no second
     * request.
     */
    private Hashtable<String, ManagedImageView.ImageConnection> connections;
    private LooperThread looperThread = null;


    public interface ImageDownloaderListener {
        void onDownloaded(String url, Bitmap bmp);

        void onDownloadError(String url, String message);
    }


    private NXTImageDownloader(Context c) {
        try {
            this.c = c;

            // If opening the cache throws, the catch only prints the trace, and the fields
            // assigned after this call stay null.
            diskCache = DiskLruCache.open(c.getCacheDir(), 42, 1, 4096 * 1024);
            listeners = new Hashtable<>();
            connections = new Hashtable<>();
            looperThread = new LooperThread();
            looperThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decodes the cached file for url. Returns null on a miss, on an IOException, or when the
     * stored bytes do not decode; in that last case the entry is removed and flushed so a later
     * download fetches it again.
     */
    public Bitmap getFromCache(String url) {
        try {

            String urlKey = getEncondingKeyForURL(url);
            if (diskCache.get(urlKey) != null) {
                DiskLruCache.Snapshot snapshot = diskCache.get(urlKey);
                if (snapshot != null) {

                    InputStream is = snapshot.getInputStream(IMG_CACHE_INDEX);

                    if (is != null) {
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();

                        if (bitmap != null) {
                            return bitmap;
                        }
                        LOG.d("dropping image cache from " + url + " as it is corrupt");
                        diskCache.remove(urlKey);
                        diskCache.flush();
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Later calls keep the cache and thread but replace the stored Context, which the next posted
     * request uses.
     */
    public static NXTImageDownloader getSingleton(Context c) {
        synchronized (NXTImageDownloader.class) {
            if (singleton == null) {
                singleton = new NXTImageDownloader(c);
            } else {
                singleton.c = c;
            }
            return singleton;
        }
    }


    /**
     * After this, the next getSingleton builds a new instance with a freshly opened cache and a
     * new thread.
     */
    public static void release() {
        synchronized (NXTImageDownloader.class) {
            if (singleton != null) {
                if (singleton.diskCache != null && !singleton.diskCache.isClosed()) {
                    try {
                        singleton.diskCache.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (singleton.looperThread != null) {
                    singleton.looperThread.quit();
                }
                singleton.looperThread = null;
                singleton = null;
            }
        }
    }


    /**
     * Returns true only when the image is already cached, and then the listener is not registered;
     * otherwise it returns false, and the listener is called back later.
     */
    public boolean download(final String url, ImageDownloaderListener listener) {
        boolean toReturn = false;
        String urlKey = getEncondingKeyForURL(url);

        if (diskCache != null) {
            try {
                if (diskCache.get(urlKey) != null) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        ArrayList<WeakReference<ImageDownloaderListener>> listenersArr = listeners.get(url);
        if (listenersArr == null) {
            listenersArr = new ArrayList<>();
        }

        boolean containsListener = false;
        // Listeners are compared by equals against the live referents, so one listener registered
        // twice for a URL is notified once.
        for (WeakReference<ImageDownloaderListener> weakReference : listenersArr) {
            if (listener.equals(weakReference.get())) {
                containsListener = true;
                break;
            }
        }
        if (!containsListener) {
            listenersArr.add(new WeakReference<>(listener));
        }
        listeners.put(url, listenersArr);

        // Not connecting
        if (connections.get(url) == null) {

            int counter = 0;

            // The looper thread creates its handler inside run, so it may still be null just after
            // start; this sleeps at most three times 10 ms (counter 0, 1, 2) before giving up with
            // false.
            while (looperThread.handler == null && counter++ < 3) {
                try {
                    Thread.sleep(10);
                    LOG.d("sleeping 10");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (looperThread.handler == null) {
                LOG.d("looperThread handler is null...returning");
                return toReturn;
            }

            synchronized (looperThread) {

                // The connection is built and started on the looper thread, with this object as
                // the listener that receives the callbacks below.
                looperThread.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ManagedImageView.ImageConnection conn = new ManagedImageView.ImageConnection(c, NXTImageDownloader.this, url);
                        conn.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
                        connections.put(url, conn);
                        conn.request();
                    }
                });

            }
        }
        return toReturn;
    }


    @Override
    public void onConnectionComplete(ConnectionResponse resp) {
        LOG.d("");
    }


    @Override
    public void onConnectionStart(ConnectionResponse resp) {
        LOG.d("");
    }


    @Override
    public void onConnectionError(ConnectionException e) {
        // Clears the in-flight mark so a later download can retry, passes the wrapped exception's
        // localized message, or null, to each live listener of the URL, then empties the list.
        String url = e.getUrl();
        String message;
        if (e.getException() != null) {
            if (e.getException().getLocalizedMessage() == null) {

            }
        }
        message = e.getException() != null ? e.getException().getLocalizedMessage() : null;
        connections.remove(url);

        ArrayList<WeakReference<ImageDownloaderListener>> listenersArr = listeners.get(url);

        for (WeakReference<ImageDownloaderListener> weakReference : listenersArr) {
            if (weakReference.get() != null) {
                ImageDownloaderListener imgListener = weakReference.get();
                imgListener.onDownloadError(url, message);
            }
        }
        listenersArr.clear();
        listeners.put(url, listenersArr);
    }


    @Override
    public void onConnectionHeader(ConnectionResponse resp) {
        // NOT USED
    }


    @Override
    public void onConnectionResponse(ConnectionResponse resp) {
        // The body is written to the cache before listeners run, so getFromCache can serve it; the
        // bitmap argument they receive is always null.
        String url = resp.getUrl();
        connections.remove(url);
        saveResponse(resp);

        ArrayList<WeakReference<ImageDownloaderListener>> listenersArr = listeners.get(url);

        for (WeakReference<ImageDownloaderListener> weakReference : listenersArr) {
            if (weakReference.get() != null) {
                weakReference.get().onDownloaded(url, null);
            }
        }
        listenersArr.clear();
        listeners.put(url, listenersArr);
    }


    @Override
    public void onConnectionBitmap(ConnectionResponse resp) {
        // NOT USED
    }


    /**
     * The key is the decimal form of String.hashCode, which can be negative; two URLs with equal
     * hash codes share one cache entry.
     */
    private String getEncondingKeyForURL(String url) {
        return String.valueOf(url.hashCode());
    }


    private class LooperThread extends Thread {

        public Handler handler;

        @Override
        public void run() {
            Looper.prepare();
            handler = new Handler();
            Looper.loop();
        }


        void quit() {
            // quit this thread's looper, not the caller's
            if (handler != null) {
                handler.getLooper().quitSafely();
            }
        }
    }


    // returns true if everything was ok
    private boolean saveResponse(ConnectionResponse resp) {

        // Returns true when the entity is null, since nothing is written, and false once any read
        // or write step throws.
        String url = resp.getUrl();
        String urlKey = getEncondingKeyForURL(url);

        Boolean everythingOK = true;
        HttpResponse data = (HttpResponse) resp.getData();
        InputStream is = null;
        HttpEntity entity = data.getEntity();

        if (entity != null) {
            try {
                Header contentEncoding = data.getFirstHeader("Content-Encoding");
                // The value is compared ignoring case, so "GZIP" also selects the decompressing
                // stream.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    // decompress the gzip input stream
                    is = new FlushedInputStream(new GZIPInputStream(data.getEntity().getContent()));
                } else {
                    is = new FlushedInputStream(entity.getContent());
                }


                //Assumes that the entry at index 0 is desired.
                DiskLruCache.Editor snapshotEditor = diskCache.edit(urlKey);
                // When edit gives null, nothing is written, yet the cache is still flushed and the
                // method returns true.
                if (snapshotEditor != null) {
                    OutputStream os = snapshotEditor.newOutputStream(IMG_CACHE_INDEX);
                    try {
                        StreamUtils.saveStream(is, os);
                        os.close();
                    } catch (Exception saveEx) {
                        // On a failed copy the editor is aborted so no partial entry is committed,
                        // and the exception goes to the outer catch, which logs it and returns
                        // false.
                        try {
                            os.close();
                        } catch (IOException ignored) {
                        }
                        snapshotEditor.abort();
                        throw saveEx;
                    }
                    snapshotEditor.commit();
                }
                diskCache.flush();
            } catch (Exception ex) {
                Functions.log(ex);
                everythingOK = false;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }

                    // Consuming the entity runs on every path, including a failed copy.
                    entity.consumeContent();
                } catch (Exception e) {
                    Functions.log(e);
                }
            }
        }

        return everythingOK;
    }
}
