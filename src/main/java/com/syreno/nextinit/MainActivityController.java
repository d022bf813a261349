/*
 * Runs the logout sequence for the main screen. logout() first asks the push-notification
 * registration manager to cancel the notification service, and that manager calls back into this
 * controller, which then sends a logout request to the server. Whether the request succeeds or
 * fails, onLogoutResponse clears local session state and webview cookies, then opens the login
 * screen in a fresh task.
 */
package com.syreno.nextinit;

import android.app.Activity;
import android.content.Intent;
import android.webkit.ValueCallback;

import com.framework.library.controller.Controller;
import com.framework.library.helper.LOG;
import com.framework.library.memory.Storage;
import com.framework.library.model.ConnectionResponse;
import com.framework.library.util.Functions;
import com.syreno.nextinit.connection.NXTLogoutConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.NextinitOptConnectionListener;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.ideas.detail.Documents.Downloaders.NXTDownloadProvider;
import com.syreno.nextinit.login.LoginActivity;
import com.syreno.nextinit.managers.NXTLocaleManager;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.pushnotifications.NXTPushNotificationsRegistrationManager;
import com.syreno.nextinit.sociallogin.SocialLoginManager;

import java.util.Locale;

class MainActivityController extends Controller
        implements NXTPushNotificationsRegistrationManager.CancelNotificationServiceDelegate {

    /**
     * Holds the logout request built in onCancelNotificationServiceReturned; a new one replaces it
     * on each logout.
     */
    private NXTLogoutConnection logoutConnection;

    MainActivityController(Activity parent) {
        super(parent);
    }

    /**
     * Does not contact the server itself; the request starts only when the notification manager
     * calls onCancelNotificationServiceReturned on this controller.
     */
    public void logout() {
        NXTPushNotificationsRegistrationManager.getManager().cancelNotificationsService(getActivity(), this);
    }

    @Override
    public void onCancelNotificationServiceReturned() {
        // Both the success and the error callback end in onLogoutResponse, so local data is
        // cleared even when the server call fails.
        logoutConnection = new NXTLogoutConnection(getActivity(), new NextinitOptConnectionListener() {
            @Override
            public void onConnectionComplete(ConnectionResponse response) {
                super.onConnectionComplete(response);
                onLogoutResponse();
            }

            @Override
            public void onNextinitConnectionError(NextinitConnectionException exception) {
                super.onNextinitConnectionError(exception);
                onLogoutResponse();
            }
        });
        logoutConnection.configureCredentials();
        logoutConnection.request();
    }

    private void onLogoutResponse() {
        SocialLoginManager.getSingleton().logoutFromAllAccounts();
        // Storing null under JSESSIONID drops the kept session id.
        Storage.getInstance().setObject("JSESSIONID", null);
        NXTDownloadProvider.logoutFromAllAccounts(getActivity());
        SharedPreferencesManager.clear();

        // set locale back to default
        NXTLocaleManager.getSingleton().setLocale(getContext(), Locale.getDefault());

        // set user id back to null
        TrackingManager.unsetUserId(getActivity());
        TrackingManager.clearCustomTrackId();

        //Borrar cookies de la webview
        Functions.removeAllCookies(getActivity(), new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
                LOG.d("removing cookies was success..." + aBoolean);
                // The login screen starts only after cookie removal reports back; NEW_TASK with
                // CLEAR_TASK drops the existing back stack, and finish() closes this activity as
                // well.
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getContext().startActivity(intent);
                getActivity().finish();
            }
        });
    }

}
