package com.syreno.nextinit.pushnotifications;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.framework.library.helper.LOG;
import com.framework.library.model.ConnectionResponse;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.DeviceConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.NextinitConnectionListener;
import com.syreno.nextinit.helpers.GooglePlayServicesHelper;
import com.syreno.nextinit.managers.NXTInstallationManager;
import com.syreno.nextinit.model.NextinitResponseError;

import java.io.IOException;
import java.util.ArrayList;

/**
 * {@code NXTPushNotificationsRegistrationManager} manages the push notification registrations.  
 *
 */
public class NXTPushNotificationsRegistrationManager implements NextinitConnectionListener{	
	private String regid;
	private GoogleCloudMessaging gcm;	
	private final static boolean FORCE_REGISTER = false;
	
	/**
	 * Changing this key would lose every stored id and make each device register again.
	 */
	private static final String PROPERTY_REG_ID = "registration_id"; //this name must not change or every device will register again
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_END_POINT = "endPoint";
	private static final String METHOD_REGISTER = "PUSH_NOTIF_REGISTER";
	private static final String METHOD_UNREGISTER = "PUSH_NOTIF_UNREGISTER";
	private static NXTPushNotificationsRegistrationManager manager = new NXTPushNotificationsRegistrationManager();	
	private Application app;
	private CancelNotificationServiceDelegate cancelNotifListener;
	private DeviceConnection registerConn;
	
	/**
	 * Default delegate
	 *
	 */
	public interface CancelNotificationServiceDelegate{
		void onCancelNotificationServiceReturned();
	}	
	
	private NXTPushNotificationHandler handler;	
	/**
	 * Jobs run one at a time in order; the head is removed only when the server connection
	 * answers or the registration fails, and the next job then starts.
	 */
	private ArrayList<String> todoJobs = new ArrayList<String>();
	
	private NXTPushNotificationsRegistrationManager(){
		handler = new NXTPushNotificationHandler(Looper.getMainLooper());
	}
	
	private String getSenderId(){
		return "YOUR_GCM_SENDER_ID";
	}
	
	/**
	 * <code>NXTPushNotificationHandler</code> is the main handler which holds the main looper's reference.
	 * Use this handler to make changes internally
	 */
	private class NXTPushNotificationHandler extends Handler{
		public final static int NOTIFY_CLIENT_ID_MESSAGE = 1;
		
		public NXTPushNotificationHandler(Looper mainLooper) {
			super(mainLooper);
		}		
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
	    	case NOTIFY_CLIENT_ID_MESSAGE: {
	    		Boolean isRegistering = (Boolean) msg.obj;
	    		NXTPushNotificationsRegistrationManager man = NXTPushNotificationsRegistrationManager.getManager();
	    		// Runs on the main looper; unregistering sends the stored id to the server first
	    		// and then stores an empty id.
	    		man.notifyClientId(man.regid, man.app.getApplicationContext(), isRegistering);
	    		if(!isRegistering){
	    			man.regid = "";	    		
	    		}
	    		storeRegistrationId(man.app.getApplicationContext(), man.regid);
	    		break;
	    	}
	    	default: {
	    		break;
	    	}
	    	}
			super.handleMessage(msg);
		}
	}	
	
	/**
	 * Init the manager. It will register if not already registered.	 
	 *
	 * @param act The activity
	 * @return FALSE. Registration is done on background.	 
	 */
	public final boolean initManager(Activity act){		
		if(GooglePlayServicesHelper.checkServices(act.getApplicationContext(), act)){			
	        gcm = GoogleCloudMessaging.getInstance(act.getApplicationContext());
	        regid = getRegistrationId(act.getApplicationContext());
	        app = act.getApplication();
	        // With an empty stored id only a register job is queued; when an id exists and
	        // registration is forced, an unregister job runs before it.
	        if (regid.isEmpty() || FORCE_REGISTER) {
	        	if(!regid.isEmpty())
	        		todoJobs.add(METHOD_UNREGISTER);
	        	todoJobs.add(METHOD_REGISTER);
	            nextJob(app);
	        }       
		}
        return false;
	}
	
	/**
	 * Cancels the notification service. Unregister in background
	 * @param act The activity
	 * @param notifListener The notifications listener
	 */
	public final void cancelNotificationsService(Activity act, CancelNotificationServiceDelegate notifListener){
		if(regid != null && !regid.isEmpty())
    		todoJobs.add(METHOD_UNREGISTER);
		app = act.getApplication();
		// With no id to unregister no job is queued, so the listener is answered at once.
		if(todoJobs.isEmpty()){
			notifListener.onCancelNotificationServiceReturned();
			return;
		}
		cancelNotifListener = notifListener;
		nextJob(app);
	}
	
	/**
	 * Does nothing when the queue is empty.
	 */
	private void nextJob(Application app){
		if(!todoJobs.isEmpty()){
			String job = todoJobs.get(0);
			if(job.compareTo(METHOD_REGISTER) == 0)
				registerInBackground(app, true);
			else if(job.compareTo(METHOD_UNREGISTER) == 0)
				registerInBackground(app, false);
		}
	}
	
	private void onJobEnded(){
		// A failed request or registration ends its job as an answer does.
		if(!todoJobs.isEmpty()){
			todoJobs.remove(0);
			if(!todoJobs.isEmpty()){
				if(app != null)
					nextJob(app);
			}else{
				if(cancelNotifListener != null)					
					cancelNotifListener.onCancelNotificationServiceReturned();
				cancelNotifListener = null;
			}
		}
			
	}
	
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context c) {
        final SharedPreferences prefs = getGCMPreferences(c);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            LOG.i("Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            LOG.i("App version changed.");
            return "";
        }
        
        // A stored id saved with a different endpoint is treated as absent, so the device
        // registers again.
        if(prefs.getString(PROPERTY_END_POINT, "").compareToIgnoreCase(BaseConnection.URL_HTTPS) != 0){
        	LOG.i("End points differ");
            return "";
        }
        
        return registrationId;
    }
    
    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration ID
     */
    private void storeRegistrationId(Context c, String regId) {
        final SharedPreferences prefs = getGCMPreferences(c);
        int appVersion = getAppVersion();
        LOG.i("Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // The endpoint is stored with the id so that a change of endpoint forces registration
        // again.
        editor.putString(PROPERTY_END_POINT, BaseConnection.URL_HTTPS);
        editor.commit();
    }
	
    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context c) {
        return c.getApplicationContext().getSharedPreferences(getClass().getSimpleName(),
                Context.MODE_PRIVATE);
    }
    
    /**
     * @return The version code stored along with the registration ID.
     */
    private static int getAppVersion() {
    	return 42;
    }
    
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground(final Application app, final boolean register) {    	
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(app);
                    }                   
                    if(register){
                    	LOG.d("Sender id " + getSenderId());
                        regid = gcm.register(getSenderId());                    	

                        msg = "Device registered, registration ID=" + regid;
                    }else{
                    	// Unregistering reads the stored id so the server is told which id to
                    	// disable.
                    	regid = getRegistrationId(app);
                    	msg = "Device unregistered";
                    }
                    
                    // The result is handled on the main looper, which does the server call and
                    // storage; after an IOException the job is ended there instead, so the queue goes on.
                    handler.obtainMessage(NXTPushNotificationHandler.NOTIFY_CLIENT_ID_MESSAGE, register).sendToTarget();                                                        
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    // If there is an error, don't just keep trying to register.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onJobEnded();
                        }
                    });
                }
                return msg;
            }
        }.execute(null, null, null);
    }
    
    /**
     * Sends the client id to the server, registering or unregistering the device.
     *
     * @param clientId registration ID
     */
    private void notifyClientId(String clientId, Context context, boolean register) {    	
    	LOG.d("registering:" + String.valueOf(register) + " clientID " + clientId);
    	
    	// Any request still in progress is cancelled so that only the newest register or
    	// unregister call can finish.
    	if(registerConn != null && registerConn.isActive())
    		registerConn.cancel();    	
    	
    	registerConn = new DeviceConnection(context, this, register);
    	registerConn.configureCredentials();
    	registerConn.addParameterPost("push-id", clientId);
    	registerConn.addParameterPost("active", Boolean.valueOf(register).toString());
    	registerConn.addParameterPost("type", "ANDROID");
    	String theId = NXTInstallationManager.id(context);
    	LOG.d("id: " + theId);
    	registerConn.addParameterPost("id", NXTInstallationManager.id(context));
    	
    	registerConn.request();    	
    }

	@Override
	public void onConnectionStart(ConnectionResponse response) {		
	}

	@Override
	public void onConnectionHeader(ConnectionResponse response) {		
	}

	@Override
	public void onConnectionComplete(ConnectionResponse response) {		
		LOG.d("response " + response.getData().toString());
		onJobEnded();
	}

	@Override
	public void onConnectionResponse(ConnectionResponse response) {
		LOG.d("r " + response.getData().toString());
		onJobEnded();
	}
	
	@Override
	public void onConnectionBitmap(ConnectionResponse response) {		
	}
	
	@Override
	public void onNextinitConnectionError(NextinitConnectionException exception) {
		LOG.d(NextinitResponseError.errorMessageFromException(app.getApplicationContext(), exception));
		onJobEnded();
	}
	
	/**
	 * Get Manager
	 *
	 * @return NXTPushNotificationsRegistrationManager
	 */
	public static final NXTPushNotificationsRegistrationManager getManager(){
		return manager;
	}
}
