/*
 * Runs queued connection Runnables through one shared instance, with at most MAX_CONNECTIONS
 * tracked as active. A push starts the front entry when a slot is free and the manager is active
 * or bypass is set. Each finished connection must call didComplete, which frees its slot and pulls
 * the next entry. The static helpers set a global failure switch, per-URL failure rates and a
 * start delay. These make connections report a synthetic 400 failure instead of running.
 */
package com.valrodex.connection;

import com.framework.library.exception.ConnectionException;
import com.framework.library.model.ConnectionResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectionManager {
    private static ConnectionManager instance;

    public static final int MAX_CONNECTIONS = 5;
    /**
     * Used only to delay starts when connDelay is non-zero; undelayed connections get their own
     * Thread.
     */
    private static final ScheduledExecutorService worker = Executors.newScheduledThreadPool(MAX_CONNECTIONS);

    /**
     * Current connections
     */
    private ArrayList<Runnable> active = new ArrayList<>();
    /**
     * Queue of connections to be executed
     */
    private ArrayList<Runnable> queue = new ArrayList<>();
    /**
     * Current threads being used for connections
     */
    private Hashtable<Runnable,Thread> threads = new Hashtable<>();
    /**
     * Determines if the the ConnectionManager should run a connection
     */
    private boolean isActive = false;
    /**
     * Variables for testing connection failure
     */
    private long connDelay;
    private boolean connFailure;
    private Vector<NXTConnectionFailure> failureURLs = new Vector<>();

    /**
     * {@link ConnectionManager} is a singleton class; the image queue
     * (com.framework.library.connection.ConnectionManagerImages) is a second one
     */
    protected ConnectionManager() {
    }

    public static ConnectionManager getInstance(){
        if(instance == null){
            instance = new ConnectionManager();
        }
        return instance;
    }

    public void activate(){
        isActive = true;
        // Activation starts at most one queued entry; others start as pushes arrive or connections
        // complete.
        startNext();
    }

    public void deactivate(){
        isActive = false;
    }

    public boolean isActive(){
        return isActive;
    }

    public void push(Runnable runnable, boolean bypass){
        queue.add(runnable);
        if(active.size() < MAX_CONNECTIONS) {
            startNext(bypass);
        }
    }
    public void push(Runnable runnable){
        push(runnable, false);
    }

    /**
     * Adds a {@link Runnable} to the queue at the specified index. Used mostly to add a
     * connection at the top of the queue (index 0 - to execute connection as soon as possible)
     * @param runnable
     * @param index
     * @param bypass true to add the connection at the top of the queue and then execute it,
     * false to wait for the {#activate} call
     */
    public void push(Runnable runnable, int index, boolean bypass) {
        // With bypass, or with an index at or past the end, the entry goes to the front, so index
        // 5 in a queue of 3 inserts at 0.
        if(!bypass && index < queue.size()) {
            queue.add(index, runnable);
        } else {
            queue.add(0, runnable);
        }
        // Bypass starts the front entry even when MAX_CONNECTIONS are already active.
        if(bypass || active.size() < MAX_CONNECTIONS) {
            startNext(bypass);
        }
    }

    private void startNext(){
        startNext(false);
    }
    private void startNext(boolean bypass){
        if(isActive || bypass){
            try {
                if (!queue.isEmpty()) {
                    // Entries must be RemoteConnection; any exception here is swallowed and
                    // nothing starts.
                    RemoteConnection next = ((RemoteConnection) queue.get(0));
                    queue.remove(0);
                    if (!next.isCancelled()) {
                        startConnection(next);
                    } else {
                        // A cancelled entry is dropped, and startNext() ignores bypass, so the
                        // next entry starts only while the manager is active.
                        startNext();
                    }
                }
            } catch(Exception ignore) {

            }
        }
    }
    private void startConnection(RemoteConnection<?> conn){
        // A simulated failure never occupies a slot: it is reported and the next entry is tried.
        if( connFailure
            || urlFails(conn.getUrl())){
            startFailure(conn);
            startNext();
        } else {
            active.add(conn);
            Thread thread = new Thread(conn);
            threads.put(conn, thread);
            if(connDelay == 0) {
                thread.start();
            } else {
                // The Thread is passed as a plain Runnable, so its run method executes on a pool
                // thread after connDelay milliseconds.
                worker.schedule(thread, connDelay, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void startFailure(RemoteConnection<?> conn){
        ConnectionResponse results = new ConnectionResponse(conn.getUrl(), null, conn);
        // Sends message 0 with a null response, then sets status 400 and sends message 3 carrying
        // getResponse() or message 1 carrying a ConnectionException built from the fixed JSON
        // body.
        conn.sendMessage(conn.getHandler(), 0, 0, results);

        String errorResponse = "{\"error\":{\"es\":\"default error en español\",\"en\":\"default error in english\",\"code\":\"2001\"}}";
        conn.setStatusCode(400);
        // Parse to Exception
        if (conn.getResponse() == true) {
            conn.sendMessage(conn.getHandler(), 3, conn.getStatusCode(), new ConnectionResponse(conn.getUrl(), conn.getResponse(), conn));
        } else {
            conn.sendMessage(conn.getHandler(), 1, conn.getStatusCode(), new ConnectionException(conn.getUrl(), null, conn.getTree(), errorResponse, conn));
        }
    }

    /**
     * Removes the connection that just completed and starts the next one in the queue
     * @param runnable
     */
    public void didComplete(Runnable runnable){
        try {
            active.remove(runnable);
            Thread t = threads.get(runnable);
            if(t != null && t.isAlive()) {
                t.interrupt();
            }
            threads.remove(runnable);
            startNext();
        } catch (Exception ignore) {

        }
    }

    private boolean urlFails(String path)
    {
        boolean fails = false;
        try
        {
            // A placeholder is "% ", a {word} token, or % followed by optional digits and spaces.
            Pattern p = Pattern.compile("(\\%\\s)|(\\{\\w+\\})|(\\%\\d*\\s*)");
            // a placeholder in a failure URL matches any path with the same prefix and suffix
            for (NXTConnectionFailure failureURL : failureURLs)
            {
                // Only the first placeholder splits the URL: "/users/{id}/posts" gives prefix
                // "/users/" and suffix "/posts" and matches "/users/42/posts". The first matching
                // entry decides the result, even when its roll passes.
                Matcher m = p.matcher(failureURL.failureURL);
                if (m.find())
                {
                    int foundIndex = m.start();
                    String prefixPath = failureURL.failureURL.substring(0, foundIndex),
                        sufixPath = failureURL.failureURL.substring(m.end());
                    if (path.startsWith(prefixPath)) {
                        if(sufixPath.length() == 0 || path.endsWith(sufixPath)) {
                            return percentageFailsForConnection(failureURL);
                        }
                    }
                }
                else
                {
                    if (path.startsWith(failureURL.failureURL)) {
                        return percentageFailsForConnection(failureURL);
                    }
                }

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return fails;
    }
    private boolean percentageFailsForConnection(final NXTConnectionFailure connFailure){
        Random r = new Random(System.currentTimeMillis());
        // A rate of 0.25 gives 25; nextInt(100) yields 0 to 99, so 25 of the 100 values fail.
        // Rates of 1 or more always fail, and rates of 0 or less never do.
        int percent = (int) (connFailure.failureNormalizedPercentRate * 100);
        int percentToPass = r.nextInt(100);
        return percentToPass < percent;
    }

    public static class NXTConnectionFailure {
        String failureURL;
        float failureNormalizedPercentRate;
        public NXTConnectionFailure(String failureURL, float failNormalizePercentRate)
        {
            this.failureURL = failureURL;
            this.failureNormalizedPercentRate = failNormalizePercentRate;
        }
    }

    public static void setConnFailureAndDelay(boolean connFailure, long delayInMs) {
        ConnectionManager man = ConnectionManager.getInstance();
        man.connDelay = delayInMs;
        man.connFailure = connFailure;
    }

    /**
     * Entries accumulate and are never removed, and earlier ones are checked first.
     */
    public static void addFailureUrl(String failureURL, float failureNormalizedPercentRate) {
        final NXTConnectionFailure connFailure = new NXTConnectionFailure(failureURL, failureNormalizedPercentRate);
        ConnectionManager.getInstance().failureURLs.add(connFailure);
    }
}
