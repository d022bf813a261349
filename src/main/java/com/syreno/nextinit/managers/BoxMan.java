package com.syreno.nextinit.managers;

import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.models.BoxSession;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Box SDK set-up for the document downloads: the app's Box client and the executor that runs the
 * Box tasks. The client id and secret are placeholders, like the GCM sender id.
 */
public class BoxMan {

    private static final String CLIENT_ID = "YOUR_BOX_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";

    private static ExecutorService executor;

    private BoxMan() {
    }

    /**
     * Must run before the first BoxSession is created, which reads the client from BoxConfig.
     */
    public static void configure() {
        // These are static BoxConfig fields, so they apply to every Box session in the process.
        BoxConfig.CLIENT_ID = CLIENT_ID;
        BoxConfig.CLIENT_SECRET = CLIENT_SECRET;
    }

    /**
     * The user signs in to Box inside the app rather than through the Box app.
     */
    public static void configureSession(BoxSession session) {
        session.setEnableBoxAppAuthentication(false);
    }

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // A cached pool makes threads as tasks arrive and reuses idle ones, with no upper
            // bound on their number.
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    /**
     * Interrupts the running Box tasks; the next getExecutor starts a new executor.
     */
    public static synchronized void shutdown() {
        if (executor != null) {
            // shutdownNow interrupts running tasks; a task that ignores interruption keeps
            // running.
            executor.shutdownNow();
            executor = null;
        }
    }
}
