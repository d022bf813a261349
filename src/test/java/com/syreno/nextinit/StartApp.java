package com.syreno.nextinit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syreno.nextinit.login.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import replacement.ReplacementServer;

/**
 * The start: runs the app the way its host does. It starts the replacement server on a free
 * loopback port, points the app at it through server.url, launches the launcher (LoginActivity,
 * with NextinitApplication from the manifest), lets the splash finish and prints the visible
 * texts and buttons, one per line. Not a test (the name keeps it out of mvn verify); run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static ReplacementServer server;

    /** Before the application is created, so every server URL of the app is built on server.url. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes a free loopback port.
        server = ReplacementServer.start(0);
        System.setProperty("server.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // Stopped here because this class runs alone. AppTestBase keeps its one server for the
        // whole run.
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten seconds of clock in small steps, with pauses for the connection threads' answers.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // 20 ms of real sleep per round, about 2 s of wall time in all, for the connection
            // threads to answer.
            Thread.sleep(20);
        }
        print(activity.getWindow().getDecorView());
    }

    private static void print(View v) {
        // A hidden view hides all its children, so the walk stops here.
        if (!v.isShown()) {
            return;
        }
        // Empty texts are skipped. Buttons print in brackets to tell them apart from plain text.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String text = ((TextView) v).getText().toString();
            System.out.println(v instanceof Button ? "[" + text + "]" : text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
