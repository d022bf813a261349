/*
 * Tracks, in static state shared across the app, whether an activity is visible and how many
 * distinct activity classes have resumed and not yet stopped. Resuming marks the app visible and
 * adds the activity's class name to a set, counting it only when the name is new; stopping removes
 * the name and decrements the count; pausing only clears the visibility flag. Because the count
 * and the set change together, the count always equals the set's size.
 */
package com.syreno.nextinit.helpers;

import android.app.Activity;
import android.util.Log;

import com.framework.library.helper.LOG;

import java.util.HashSet;

public class ApplicationState {
    private static volatile boolean activityVisible;

    private static volatile int activitiesResumed = 0;
    private static volatile HashSet<String> activityList = new HashSet<>();

    private static String getName(Activity activity) {
        Log.w("ApplicationState", " getName(activity) = " + activity.getClass().getName());

        return activity.getClass().getName();
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed(Activity activity) {
        activityVisible = true;

        String name = getName(activity);

        // Keyed by class name, so two live instances of one activity class count once, and
        // stopping either of them removes that single entry.
        if (!activityList.contains(name)){
            activitiesResumed++;

            activityList.add(name);
        }

        LOG.d("activitiesResumed " + activitiesResumed);
    }

    public static void activityPaused(Activity activity) {
        Log.w("ApplicationState", " activityPaused = " + activity.getClass().getName());
        LOG.d("");


        activityVisible = false;
    }

    public static void activityStopped(Activity activity) {
        activityVisible = false;

        String name = getName(activity);
        if (activityList.contains(name)){
            activitiesResumed--;

            activityList.remove(name);
        }

        LOG.d("activitiesResumed " + activitiesResumed);
    }

    public static boolean anyActivityResumed() {
        return activitiesResumed > 0;
    }
}
