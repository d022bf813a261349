/*
 * Builds shared-element transition names from string resource templates, and postpones and resumes
 * an activity's enter transition. A name comes from the template chosen for a transition kind,
 * formatted with an index and an optional sub-index; the same arguments give the same name on both
 * screens. An entering activity calls postponeTransition, then resumes either through
 * addPredrawListenerToViewAndExecuteTransition once a chosen view is about to draw, or through
 * startPostponeEnterTransition.
 */
package com.syreno.nextinit.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;

import java.util.ArrayList;

public class NXTTransitionHelper {

    public enum NXTTransition {
        IDEA_LIST_TO_DETAIL_IMAGE,
        RANKING_TO_IDEA_DETAIL,
        RANKING_TO_USER_PROFILE,
    }

    private NXTTransitionHelper() {
    }


    public static void postponeTransition(Activity activity) {
        if (activity != null) {
            ActivityCompat.postponeEnterTransition(activity);
        }
    }


    public static void addPredrawListenerToViewAndExecuteTransition(final View v) {
        v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first means the transition starts only once, on the first
                // pre-draw; returning true lets that frame draw. The view's Context must be an
                // Activity, or the cast throws.
                v.getViewTreeObserver().removeOnPreDrawListener(this);

                Activity activity = (Activity) v.getContext();
                if (activity != null) {
                    ActivityCompat.startPostponedEnterTransition(activity);
                }
                return true;
            }
        });
    }


    public static void startPostponeEnterTransition(Activity activity) {
        if (activity != null) {
            ActivityCompat.startPostponedEnterTransition(activity);
        }
    }


    public static void configureViewTransition(Context c, View v, NXTTransition t, int index) {
        configureViewTransition(c, v, t, index, -1);
    }


    public static void configureViewTransition(Context c, View v, NXTTransition t, int index, int subIndex) {
        String transitionName = getViewTransitionName(c, t, index, subIndex);
        if (transitionName != null) {
            ViewCompat.setTransitionName(v, transitionName);
        }
    }


    public static String getViewTransitionName(Context c, NXTTransition t, int index) {
        return getViewTransitionName(c, t, index, -1);
    }


    /**
     * With null indexes each view gets its position as sub-index, so three views get 0, 1 and 2;
     * indexes that are passed in must be at least as long as views.
     */
    public static Pair<View, String>[] getViewsTransitionName(Context c, NXTTransition t, int index, View[] views, int[] indexes) {
        assert views != null;
        assert c != null;

        if (indexes == null) {
            indexes = new int[views.length];
            for (int i = 0 ; i < indexes.length ; i++) {
                indexes[i] = i;
            }
        }

        ArrayList<Pair<View, String>> pairsArr = new ArrayList<>();
        for (int i = 0 ; i < views.length ; i ++) {
            String str = getViewTransitionName(c, t, index, indexes[i]);
            assert str != null;
            pairsArr.add(new Pair<>(views[i], str));
        }

        return pairsArr.toArray(new Pair[pairsArr.size()]);
    }


    /**
     * An index of -1 returns the raw template unformatted; a subIndex of -1 formats with index
     * alone. Both ranking kinds share one template, so equal indexes give them equal names.
     */
    public static String getViewTransitionName(Context c, NXTTransition t, int index, int subIndex) {
        int strID = getString(t);
        String transitionName = strID == -1 ? null : c.getString(strID);
        if (transitionName != null && index != -1) {
            if (subIndex != -1) {
                transitionName = String.format(transitionName, index, subIndex);
            } else {
                transitionName = String.format(transitionName, index);
            }
        }
        return transitionName;
    }


    private static int getString(NXTTransition t) {
        switch (t) {
            case IDEA_LIST_TO_DETAIL_IMAGE:
                return R.string.transition_ideagrid_to_detail_idea;
            case RANKING_TO_IDEA_DETAIL:
            case RANKING_TO_USER_PROFILE:
                return R.string.transition_ranking_to_detail;
        }
        // Each current constant has a case, so -1 is reached only for a kind not listed.
        return -1;
    }


    /**
     * The fragment is not read; the result depends only on the API level and is false from
     * Lollipop on.
     */
    public static boolean shouldShowLoading(NextinitBaseFragment f) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return true;
    }

}
