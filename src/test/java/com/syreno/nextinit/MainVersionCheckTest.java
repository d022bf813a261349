package com.syreno.nextinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syreno.nextinit.view.error.NXTFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The version check the main screen makes when it comes back to the front. In a class of its
 * own, because the app counts its resumed screens in static state that no other test may have
 * touched: the check runs only when the app comes back from the background.
 */
public class MainVersionCheckTest extends AppTestBase {

    @Test
    public void anOlderAppIsStoppedByTheUpdateViewUntilTheServerAcceptsItsVersion() throws Exception {
        signIn("ines@acme.example", "acme");
        synchronized (store()) {
            // A required version above the app's own, so the check stops the app.
            store().version = "99.0";
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View errorView = main.findViewById(R.id.error_view);
        waitFor(() -> errorView.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.new_version_update, main.getString(R.string.app_name)),
                ((TextView) main.findViewById(R.id.error_text)).getText().toString());
        assertEquals(main.getString(R.string.new_version_update_button_title),
                ((TextView) main.findViewById(R.id.error_button)).getText().toString());
        // Any touch should be intercepted by the content frame while the update view is up, so
        // nothing behind it reacts.
        MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(((NXTFrameLayout) main.findViewById(R.id.content_frame)).onInterceptTouchEvent(touch));

        synchronized (store()) {
            store().version = "1.6.8";
        }
        // A full round through the background, because the check runs only when the app comes back
        // from it.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> errorView.getVisibility() == View.GONE);
        assertFalse(((NXTFrameLayout) main.findViewById(R.id.content_frame)).onInterceptTouchEvent(touch));
    }
}
