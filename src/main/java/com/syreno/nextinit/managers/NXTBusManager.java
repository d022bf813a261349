package com.syreno.nextinit.managers;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Single Otto bus of the app. Objects may register from any thread, but every event is delivered
 * on the main thread: a post from another thread is handed to the main looper and waits there
 * until it has been delivered, so a DeadEvent reaches a poster that is still registered.
 */
public class NXTBusManager {

    /**
     * ThreadEnforcer.ANY turns off Otto's own thread check; publishEvent keeps delivery on the
     * main thread instead.
     */
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NXTBusManager() {
    }

    public static void register(Object object) {
        try {
            bus.register(object);
        } catch (IllegalArgumentException alreadyRegistered) {
            // MainActivity calls onResume on a fragment that shows, which registers it again.
        }
    }

    public static void unregister(Object object) {
        // Unlike register, an IllegalArgumentException from Otto for an object that is not
        // registered is not caught here.
        bus.unregister(object);
    }

    public static void publishEvent(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            FutureTask<Void> post = new FutureTask<Void>(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            }, null);
            mainHandler.post(post);
            try {
                // Blocks the calling thread until the main thread has delivered the event, so this
                // must not run on a thread the main thread waits for.
                post.get();
            } catch (InterruptedException e) {
                // The post may still run later; the interrupt flag is restored for the caller.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // An exception thrown by a subscriber on the main thread is rethrown on the
                // posting thread.
                throw new RuntimeException(e.getCause());
            }
        }
    }
}
