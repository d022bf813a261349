package com.syreno.nextinit.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.syreno.nextinit.R;

/**
 * Pushes a screen of the login and sign-up flow the way LoginBaseFragment does: slid in over
 * android.R.id.content and put on the back stack, tagged with its class name.
 */
public class NXTFragmentHelper {

    private NXTFragmentHelper() {
    }

    /**
     * A null backStackName names the back stack entry after the fragment's class, as its tag.
     */
    public static void pushFragment(Fragment fragment, FragmentActivity activity, String backStackName) {
        // With a null activity nothing is pushed and the call does nothing.
        if (activity != null) {
            String tag = fragment.getClass().getName();
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // The last two animate the pop: this screen slides out right while the one beneath
            // slides back in from the left.
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
            // Added, not replaced, so the screen below stays and shows again when back pops this
            // entry.
            ft.add(android.R.id.content, fragment, tag);
            ft.addToBackStack(backStackName != null ? backStackName : tag);
            ft.commit();
        }
    }
}
