/*
 * Delivers dashboard activity data without any network traffic. requestDashboardActivity schedules
 * two delayed callbacks on an Android Handler. The first calls the inherited onConnectionStart
 * with no response. The second parses the JSON text held in responseOK with the dashboard Gson
 * parser, wraps the result in a ConnectionResponse and passes it to the inherited
 * onConnectionComplete. The parent class is thus driven through its usual start-then-complete
 * order of callbacks, with a short delay between the two steps, and both run on the thread whose
 * Looper the Handler was bound to when it was created.
 */
package com.syreno.nextinit.dashboard;

import android.os.Handler;

import com.valrodex.connection.RemoteConnection;
import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.model.NXTDashboardActivity;

/**
 * Only the request step is overridden; everything that happens to the parsed data takes place in
 * the inherited onConnectionStart and onConnectionComplete callbacks.
 */
public class NXTFakeDashboardActivityController extends NXTDashboardActivityController {

    /**
     * Created lazily on the first request and reused afterwards; new Handler() with no arguments
     * binds to the calling thread's Looper, so the first requestDashboardActivity call must come
     * from a thread that has one, such as the main thread.
     */
    private Handler handler;

    /**
     * JSON text parsed again on every completion: a data object holding a firstDate string and a
     * results array of seven per-day objects, each with the same set of integer counters plus a
     * date string.
     */
    private String responseOK = "{\n"
            + "    \"data\": {\n"
            + "        \"firstDate\": \"Thu Jul 02 15:13:28 CEST 2015\",\n"
            + "        \"results\": [\n"
            + "                    {\n"
            + "                    \"web_access\": 29,\n"
            + "                    \"mobile_access\": 9,\n"
            + "                    \"android_access\": 5,\n"
            + "                    \"ios_access\": 3,\n"
            + "                    \"new_ideas\": 4,\n"
            + "                    \"ideas_impl\": 0,\n"
            + "                    \"new_users\": 3,\n"
            + "                    \"new_investments\": 9,\n"
            + "                    \"idea_visits\": 71,\n"
            + "                    \"new_comments\": 30,\n"
            + "                    \"total_users\": 51,\n"
            + "                    \"users_w_activity\": 42,\n"
            + "                    \"users_w_activity_last_week\": 20,\n"
            + "                    \"date\": \"2015-07-03\"\n"
            + "                    },\n"
            + "                    {\n"
            + "                    \"web_access\": 15,\n"
            + "                    \"mobile_access\": 12,\n"
            + "                    \"android_access\": 7,\n"
            + "                    \"ios_access\": 1,\n"
            + "                    \"new_ideas\": 1,\n"
            + "                    \"ideas_impl\": 0,\n"
            + "                    \"new_users\": 4,\n"
            + "                    \"new_investments\": 8,\n"
            + "                    \"idea_visits\": 11,\n"
            + "                    \"new_comments\": 3,\n"
            + "                    \"total_users\": 48,\n"
            + "                    \"users_w_activity\": 22,\n"
            + "                    \"users_w_activity_last_week\": 34,\n"
            + "                    \"date\": \"2015-07-04\"\n"
            + "                    },\n"
            + "                    {\n"
            + "                    \"web_access\": 21,\n"
            + "                    \"mobile_access\": 2,\n"
            + "                    \"android_access\": 4,\n"
            + "                    \"ios_access\": 0,\n"
            + "                    \"new_ideas\": 4,\n"
            + "                    \"ideas_impl\": 0,\n"
            + "                    \"new_users\": 2,\n"
            + "                    \"new_investments\": 11,\n"
            + "                    \"idea_visits\": 28,\n"
            + "                    \"new_comments\": 6,\n"
            + "                    \"total_users\": 49,\n"
            + "                    \"users_w_activity\": 40,\n"
            + "                    \"users_w_activity_last_week\": 41,\n"
            + "                    \"date\": \"2015-07-05\"\n"
            + "                    },\n"
            + "                    {\n"
            + "                    \"web_access\": 21,\n"
            + "                    \"mobile_access\": 2,\n"
            + "                    \"android_access\": 1,\n"
            + "                    \"ios_access\": 8,\n"
            + "                    \"new_ideas\": 2,\n"
            + "                    \"ideas_impl\": 0,\n"
            + "                    \"new_users\": 4,\n"
            + "                    \"new_investments\": 21,\n"
            + "                    \"idea_visits\": 1,\n"
            + "                    \"new_comments\": 4,\n"
            + "                    \"total_users\": 48,\n"
            + "                    \"users_w_activity\": 37,\n"
            + "                    \"users_w_activity_last_week\": 10,\n"
            + "                    \"date\": \"2015-07-06\"\n"
            + "                    },\n"
            + "                    {\n"
            + "                    \"web_access\": 5,\n"
            + "                    \"mobile_access\": 0,\n"
            + "                    \"android_access\": 2,\n"
            + "                    \"ios_access\": 4,\n"
            + "                    \"new_ideas\": 2,\n"
            + "                    \"ideas_impl\": 0,\n"
            + "                    \"new_users\": 1,\n"
            + "                    \"new_investments\": 3,\n"
            + "                    \"idea_visits\": 2,\n"
            + "                    \"new_comments\": 24,\n"
            + "                    \"total_users\": 44,\n"
            + "                    \"users_w_activity\": 4,\n"
            + "                    \"users_w_activity_last_week\": 6,\n"
            + "                    \"date\": \"2015-07-07\"\n"
            + "                    },\n"
            + "                    {\n"
            + "                    \"web_access\": 7,\n"
            + "                    \"mobile_access\": 9,\n"
            + "                    \"android_access\": 6,\n"
            + "                    \"ios_access\": 8,\n"
            + "                    \"new_ideas\": 1,\n"
            + "                    \"ideas_impl\": 0,\n"
            + "                    \"new_users\": 4,\n"
            + "                    \"new_investments\": 29,\n"
            + "                    \"idea_visits\": 61,\n"
            + "                    \"new_comments\": 9,\n"
            + "                    \"total_users\": 43,\n"
            + "                    \"users_w_activity\": 41,\n"
            + "                    \"users_w_activity_last_week\": 12,\n"
            + "                    \"date\": \"2015-07-08\"\n"
            + "                    },\n"
            + "                    {\n"
            + "                    \"web_access\": 23,\n"
            + "                    \"mobile_access\": 1,\n"
            + "                    \"android_access\": 3,\n"
            + "                    \"ios_access\": 7,\n"
            + "                    \"new_ideas\": 2,\n"
            + "                    \"ideas_impl\": 0,\n"
            + "                    \"new_users\": 4,\n"
            + "                    \"new_investments\": 1,\n"
            + "                    \"idea_visits\": 90,\n"
            + "                    \"new_comments\": 19,\n"
            + "                    \"total_users\": 46,\n"
            + "                    \"users_w_activity\": 22,\n"
            + "                    \"users_w_activity_last_week\": 32,\n"
            + "                    \"date\": \"2015-07-09\"\n"
            + "                    }\n"
            + "                    ]\n"
            + "    }\n"
            + "}";

    /**
     * Passes the fragment straight to the parent controller; this class sets up no state of its
     * own until the first request.
     */
    public NXTFakeDashboardActivityController(NextinitBaseFragment ev) {
        super(ev);
    }

    @Override
    public void requestDashboardActivity(long timeStamp) {

        // Lazy creation ties the Handler to the thread of the first request, so later calls made
        // from other threads still post their callbacks to that first thread.
        if (handler == null) {
            handler = new Handler();
        }
        // Delays count from this call, so the start callback fires about 100 ms later and
        // completion about 1000 ms later, which keeps start before complete; each call posts a
        // fresh pair and nothing removes earlier ones, so two calls within a second give two start
        // and two complete callbacks.
        handler.postDelayed(connStartRunnable, 100);
        handler.postDelayed(connRequestOKRunnable, 1000);
    }


    /**
     * Signals the start of the request, passing null because no response exists yet at that point.
     */
    private Runnable connStartRunnable = new Runnable() {
        public void run() {
            NXTFakeDashboardActivityController.this.onConnectionStart(null);
        }
    };

    private Runnable connRequestOKRunnable = new Runnable() {
        public void run() {
            // Parsing runs on the Handler's thread each time this fires, so a payload the parser
            // rejects throws there rather than inside requestDashboardActivity.
            NXTDashboardActivity obj = new NXTDashboardActivity.NXTAdminDashboardJsonParser().newDefaultGson().fromJson(responseOK, NXTDashboardActivity.class);
            // The address string only labels the response; the connection argument is null because
            // no RemoteConnection was opened, and the cast gives that null the RemoteConnection
            // type.
            ConnectionResponse resp = new ConnectionResponse("localhost://NXTFakeDashboardActivity",
                    obj, (RemoteConnection) null);
            // Hands the parsed NXTDashboardActivity, as the response data, to the inherited
            // completion handling.
            NXTFakeDashboardActivityController.this.onConnectionComplete(resp);
        }
    };
}
