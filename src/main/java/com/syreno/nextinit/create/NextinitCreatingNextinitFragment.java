/*
 * Waiting screen shown after a creation request. Each resume starts the progress animation and
 * schedules a maintenance check for the namespace. While the backend reports maintenance, the
 * check repeats every 10 seconds. Once it reports otherwise, the elapsed seconds since onCreate
 * are tracked and login runs through corporate identities for SOCIAL or email and password for
 * MAIL. A successful login marks the user active and opens the legal activity, and any error
 * clears shared preferences, goes back and shows an alert.
 */
package com.syreno.nextinit.create;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.framework.library.view.AnimatedCircledView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.login.identities.LoginCorpIdentitiesController;
import com.syreno.nextinit.login.identities.LoginIdentitiesController;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.managers.UserEventNotifierManager;
import com.syreno.nextinit.util.Utils;

public class NextinitCreatingNextinitFragment extends NextinitBaseFragment {

    private Handler handler;
    /**
     * One runnable is reused for every check; null means polling was stopped by onStop.
     */
    private Runnable delayedRunnable;
    private MaintenanceCheckController maintenanceController;
    private String namespace;
    private NextinitCreateFragment.NextinitCreateType createType;
    private LoginCorpIdentitiesController loginCorpController;
    private NXTLoginWithEmailPasswordNamespaceController loginEmailController;
    private String userEmail;
    private String userPwd;
    private CircularProgressView circledProgressView;
    private AnimatedCircledView circledView;
    /**
     * Set once in onCreate, so the tracked time includes any pauses between resumes.
     */
    private long timeStart;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_nextinit_creation, container, false);
        loadErrorView(v);
        circledProgressView = (CircularProgressView) v.findViewById(R.id.progress_circled_view);
        circledView = (AnimatedCircledView) v.findViewById(R.id.circled_view);

        circledView.setStrokeWidth(circledProgressView.getThickness());
        circledView.setBgColor(0xffd8d8d8);
        Utils.addTiledBlurBackgroundToView(v, getActivity());

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        namespace = getArguments().getString("namespace");
        createType = (NextinitCreateFragment.NextinitCreateType) getArguments().getSerializable("extra_param_create_type");
        userEmail = getArguments().getString("email");
        userPwd = getArguments().getString("pwd");
        maintenanceController = new MaintenanceCheckController(this, getMaintenanceUIListener());
        loginCorpController = new LoginCorpIdentitiesController(this, getLoginIdentititesUIListener());
        loginEmailController = new NXTLoginWithEmailPasswordNamespaceController(this, getLoginWithEmailUIListener());
        handler = new Handler();
        timeStart = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        circledProgressView.startAnimation();
        // Zero delay runs the first check on the next handler turn; each resume starts polling
        // again after onStop cancelled it.
        callMaintenance(0);
        TrackingManager.trackView("CreateNextinitCreatingNextinit", getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulling the runnable also stops the loop: a maintenance response that arrives after
        // onStop sees null and does not schedule another check.
        if (delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
            delayedRunnable = null;
        }
    }

    private void callMaintenance(int ms) {
        if (delayedRunnable == null) {
            delayedRunnable = new Runnable() {
                @Override
                public void run() {
                    if (maintenanceController != null) {
                        maintenanceController.checkNextinitInMaintenance(namespace);
                    }
                }
            };
        }

        // removeCallbacks in onStop removes every pending post of this same instance.
        handler.postDelayed(delayedRunnable, ms);

    }

    private void showMessageAndGoBack(String message) {
        // Preferences are cleared before popping back, so the form starts without leftover stored
        // state.
        SharedPreferencesManager.clear();
        getActivity().onBackPressed();
        AlertHelper.showAlert(getActivity(), message);
    }

    private MaintenanceCheckController.UI getMaintenanceUIListener() {
        return new MaintenanceCheckController.UI() {
            @Override
            public void inMaintenanceResponseOK(boolean isInMaintenance) {
                if (isInMaintenance) {
                    // onStop clears the runnable; onResume starts polling again.
                    if (delayedRunnable != null) {
                        // 10000 ms, so a namespace still in maintenance is checked again every 10
                        // seconds.
                        callMaintenance(10000);
                    }
                } else {
                    sendTimeElapsed();
                    // If createType is neither value, no login starts and the screen stays on the
                    // progress view.
                    if (createType == NextinitCreateFragment.NextinitCreateType.SOCIAL) {
                        loginCorpController.login(namespace);
                    } else  if (createType == NextinitCreateFragment.NextinitCreateType.MAIL) {
                        loginEmailController.login(namespace, userEmail, userPwd);
                    }
                }

            }

            @Override
            public void inMaintenaceResposeError(String message) {
                showMessageAndGoBack(message);
            }
        };
    }

    private void sendTimeElapsed() {
        EventTrackingHelper.NXTEventTrackerConfiguratorProtocol protocol = new EventTrackingHelper.NXTEventTrackerConfiguratorProtocol() {
            @Override
            public TrackingManager.NXTTrackerEventConfiguration getEventConfigurationTrackerEventForEventType(EventTrackingHelper.EventType eventType) {
                return new TrackingManager.NXTTrackerEventConfigurationBuilder()
                        .setCategory(eventType.getCategory())
                        .setAction(eventType.getAction())
                        .setLabel("")
                        .setValue((System.currentTimeMillis() - timeStart) / 1000).build();
            }
        };

        EventTrackingHelper.trackEvent(EventTrackingHelper.EventType.EventTrackingTypeNextinitCreationTime, protocol);
    }

    private LoginIdentitiesController.UI getLoginIdentititesUIListener() {
        return new LoginIdentitiesController.UI() {
            // Nothing to do, since the progress view is already animating.
            @Override
            public void loading() {

            }

            @Override
            public void loginComplete() {
                // Same success path as the email listener: mark the user active, then open the
                // legal activity.
                UserEventNotifierManager.notifyUserActive(getActivity().getApplicationContext(), true);
                IntentHelper.launchLegalActivity(getActivity(), true);
            }

            @Override
            public void loginError(String error) {
                // Both error callbacks take the same route back to the form with an alert.
                showMessageAndGoBack(error);
            }

            @Override
            public void showLoginError(String message) {
                showMessageAndGoBack(message);
            }
        };
    }

    private NXTLoginWithEmailPasswordNamespaceController.UI getLoginWithEmailUIListener() {
        return new NXTLoginWithEmailPasswordNamespaceController.UI() {
            @Override
            public void loading() {

            }

            @Override
            public void loginComplete() {
                UserEventNotifierManager.notifyUserActive(getActivity().getApplicationContext(), true);
                IntentHelper.launchLegalActivity(getActivity(), true);
            }

            @Override
            public void loginError(String error) {
                showMessageAndGoBack(error);
            }
        };
    }

}
