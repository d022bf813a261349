package com.syreno.nextinit.helpers;

import android.os.Handler;
import android.os.Message;

import com.syreno.nextinit.NextinitEventBusBaseClass;

import java.lang.ref.WeakReference;

/**
 * Keeps only a weak reference to its owner and passes a message on to the base Handler's handling
 * only while that owner is still reachable; otherwise the message is dropped.
 */
public class WeakHandler extends  Handler {
    private final WeakReference<NextinitEventBusBaseClass> activity;

    public WeakHandler(NextinitEventBusBaseClass activity) {
        this.activity = new WeakReference<NextinitEventBusBaseClass>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        NextinitEventBusBaseClass act = activity.get();
        if (act != null) {
            super.handleMessage(msg);
        }
    }
}
