package com.syreno.nextinit.controller;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.framework.library.controller.Controller;
import com.syreno.nextinit.connection.NextinitConnectionListener;

/**
 * This class acts as the basic controller for all controllers in Nextinit.
 */
public abstract class NextinitController extends Controller implements NextinitConnectionListener {
    /**
     * This interface allows a Fragment to shoot a loading dialog when a controller starts a connection
     */
    public interface UI {
        /**
         * Lets a controller's UI show a loading state when a connection starts.
         */
        void loading();
    }

    /**
     * These constructors mirror the framework Controller's three ways of obtaining a context.
     */
    public NextinitController(Activity activity) {
        super(activity);
    }

    public NextinitController(Context context) {
        super(context);
    }

    public NextinitController(Fragment fragment) {
        super(fragment);
    }
}
