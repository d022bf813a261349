package com.syreno.nextinit.pushnotifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.framework.library.helper.LOG;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.NXTImageDownloader;
import com.syreno.nextinit.notifications.NotificationActivity;
import com.syreno.nextinit.util.layout.ColorManager;

import java.util.ArrayList;

/**
 * Notification manager to display a number of notifications
 *
 *
 */
public class NXTNotificationManager implements NXTImageDownloader.ImageDownloaderListener {
	
	public final static String STARTED_FROM_NOTIFICATION_KEY = "NXTPushNotificationIntentStartedFromNotification";
	/**
	 * The summary notification uses this id; per-message notifications use ids from 2 upward, so
	 * cancelling this id only removes the summary.
	 */
	private final static int NOTIFICATION_ID = 1;
	private static NXTNotificationManager manager = null;	
	private final static String PREFERENCES_KEY = "NXTPushNotificationsIntentServicePreferences";
	private final static String NOTIFICATIONS_KEY_SIZE = "notifListSize";
	/**
	 * Messages and image URLs are stored under parallel indexed keys, e.g. message_0 with img_0,
	 * so index i in both lists belongs to the same notification.
	 */
	private final static String NOTIFICATIONS_MSG_KEY_FORMAT = "message_%d";
	private final static String NOTIFICATIONS_IMG_KEY_FORMAT = "img_%d";
	private NXTNotificationManagerListener theListener;
	private Application app;
	
	/**
	 * Listener to handle manager operation
	 *
	 */
	public interface NXTNotificationManagerListener{
		/**
		 * Notify notification display is ended
		 */
		void onNotificationManagerEnded();
	}
	
	/**
	 * get manager singleton
	 *
	 * @return NXTNotificationManager
	 */
	public static NXTNotificationManager getSingleton(){
		if(manager == null)
			manager = new NXTNotificationManager();
		
		return manager;
	}
	
	/**
	 * Clear all notification messages. 
	 *
	 * @param app
	 * @param removesNotification Boolean to specify whether or not it should try to remove the notification
	 */
	public void clearNotificationMessages(Application app, boolean removesNotification){
		// Images are cleared first because clearing messages removes the shared size key.
		clearNotificationMessages(app, removesNotification, true);
		clearNotificationMessages(app, removesNotification, false);
	}
	
	/**
	 * Clear all notification messages or image URL's (depends on <code>images</code>)
	 *
	 * @param app
	 * @param removesNotification Boolean to specify whether or not it should try to remove the notification
	 * @param images TRUE to clear images, FALSE to clear messages
	 * @return A list of messages or image URL's in case there were any
	 */
	public ArrayList<String> clearNotificationMessages(Application app, boolean removesNotification, boolean images){
    	SharedPreferences preferences = app.getSharedPreferences(PREFERENCES_KEY, 0);
    	
    	// Only the message pass stores the count, so the image pass reads the same size and must
    	// run before the message pass removes it.
    	int msgListSize = preferences.getInt(NOTIFICATIONS_KEY_SIZE, 0);
    	ArrayList<String> messageList = null;
    	if(msgListSize != 0){    		
    		messageList = new ArrayList<String>(msgListSize);
    		SharedPreferences.Editor editor = preferences.edit();
        	if(removesNotification){    			
        		NotificationManager mNotificationManager = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
        		mNotificationManager.cancel(NOTIFICATION_ID);
        	}
        	String key2Use = images ? NOTIFICATIONS_IMG_KEY_FORMAT : NOTIFICATIONS_MSG_KEY_FORMAT;
        	for (int i = 0; i < msgListSize; i++) {
				String key = String.format(key2Use, i);
				String msg = preferences.getString(key, "");
				editor.remove(key);
				messageList.add(msg);
			}
        	// The size key is kept while clearing images so that the following message clear still
        	// knows how many entries to read.
        	if(!images)
        		editor.remove(NOTIFICATIONS_KEY_SIZE);
        	editor.commit();
    	}
    	
    	return messageList;
	}
	
	/**
	 * Save notification messages or image URL's
	 *
	 * @param app
	 * @param messages The list of messages or image URL's
	 * @param images TRUE to save images, FALSE to save messages
	 */
	public void saveNotificationMessages(Application app, ArrayList<String> messages, boolean images){
    	SharedPreferences preferences = app.getSharedPreferences(PREFERENCES_KEY, 0);
		SharedPreferences.Editor editor = preferences.edit();
		int cont = 0;
    	String key2Use = images ? NOTIFICATIONS_IMG_KEY_FORMAT : NOTIFICATIONS_MSG_KEY_FORMAT;
		for (String msg : messages) {
			String key = String.format(key2Use, cont++);
			editor.putString(key, msg);
		}
		// The count is written only with messages; image entries rely on it, so both lists must be
		// saved with the same length.
		if(!images)
			editor.putInt(NOTIFICATIONS_KEY_SIZE, messages.size());
		editor.commit();
	}
	
	/**
	 * Sends a new notification. This will create a group of notifications and attach the new notification
	 *
	 * @param app
	 * @param extras
	 * @param listener
	 */
	public synchronized void sendNotification(Application app, Bundle extras, NXTNotificationManagerListener listener) {
		
		// Kept so the download callbacks can call this method again with the same application and
		// listener.
		this.app = app;
		this.theListener = listener;		
		String notifGroup = app.getPackageName();		
		String appTitle = app.getString(R.string.app_name);		
		String message = null;
		String imgUrl = null;
		boolean isDownloading = false;
		if(extras != null){
	        message = extras.getString("message");
	        imgUrl = extras.getString("img");
	        extras.getString("v");
	        
	        /*
	         * image background url
	         */
			if(imgUrl == null){
				imgUrl = "";
			}else{
				Bitmap b = NXTImageDownloader.getSingleton(app).getFromCache(imgUrl);
				if(b == null){
					if(!TextUtils.isEmpty(imgUrl)){
						// The download callback calls this method again with null extras, which
						// rebuilds the notifications from the stored lists.
						NXTImageDownloader.getSingleton(app).download(imgUrl, this);
						isDownloading = true;
					}
				}else{
					// The cached bitmap is recycled after the lookup; the image is fetched from
					// the cache again when the notification is built.
					b.recycle();
				}					
			}
		}
				
		// Images are read before messages because the message clear removes the shared size key.
		ArrayList<String> prevImages = clearNotificationMessages(app, false, true);
		ArrayList<String> prevMessages = clearNotificationMessages(app, false, false);
		
		if (prevMessages == null)
			prevMessages = new ArrayList<String>();
		if (prevImages == null)
			prevImages = new ArrayList<String>();
		
		// Empty URLs are padded at the front so the newest image lines up with the newest message.
		if (prevImages.size() != prevMessages.size())
			while (prevImages.size() != prevMessages.size())
				prevImages.add(0, "");
		
		// With null extras, as in the download callbacks, nothing is added and only the stored
		// messages are shown again.
		if(extras != null){
			prevMessages.add(message);
			prevImages.add(imgUrl);
		}
		
        // If there is no pending image download (or we reached this position from a callback):
        // If there's more than one message
        //  	build message inbox
        //		set inbox style
        //		set large icon if all messages had the same image
        // If not
        //		If image, set big picture style
		if(!isDownloading && prevMessages != null && prevMessages.size() > 0){
	        NotificationCompat.InboxStyle bigStyle = new NotificationCompat.InboxStyle();
	        
	        int cont = 0;
	        Bitmap lastNotificationImgURL = null;
	        boolean showBackgroundImage = true;
	        String notificationText = "";
	        // Creating one notification per message.
	        for (int x = prevMessages.size() - 1; x >= 0; x--) {
	        	NotificationCompat.Builder mBuilder = getDefaultNotification(app);
	        	mBuilder.setGroup(notifGroup);
	        	mBuilder.setGroupSummary(false);
	        	
	        	NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().setHintHideIcon(false);
	        	
	        	Bitmap bmp = NXTImageDownloader.getSingleton(app).getFromCache(prevImages.get(x));
	        	
	    		if(bmp != null){
	    			if(lastNotificationImgURL == null)
	    				lastNotificationImgURL = bmp;
	    			else
	    				if(lastNotificationImgURL != bmp)
	    					showBackgroundImage = false;
	    			
	        		mBuilder.setLargeIcon(bmp);
	        		wearableExtender.setBackground(bmp);
	        	}else{
	        		mBuilder.setContentTitle(appTitle);
	        		showBackgroundImage = false;
	        	}
	        	
	        	if(TextUtils.isEmpty(notificationText))
	        		notificationText = prevMessages.get(x);
	        	mBuilder.setContentText(prevMessages.get(x));
	        	bigStyle.addLine(prevMessages.get(x));
	        	
	        	if(wearableExtender != null)
	        		mBuilder.extend(wearableExtender);
	        	
	        	Notification notification = mBuilder.build();
	        	NotificationManagerCompat notifMgr = NotificationManagerCompat.from(app);
	        	cont++;
	        	// Ids start at 2 so they never clash with NOTIFICATION_ID; with three messages the
	        	// ids are 2, 3 and 4.
	        	notifMgr.notify(cont + 1 , notification);
	        	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        } // for       
	        
	        // Creating the group summary notification
	        NotificationCompat.Builder mBuilder = getDefaultNotification(app);
	        mBuilder.setLocalOnly(true)
	        	.setGroup(notifGroup)
	        	.setGroupSummary(true)	        	
	        	.setContentText(notificationText)
	        	.setContentTitle(appTitle);
	        
	        int color = ColorManager.getCorporateColor(app);
	        mBuilder.setLights(color, 200, 400);        
	        
	        // With several messages the summary uses inbox style and a count title; a single
	        // message with an image uses big picture style instead.
	        if(prevMessages.size() != 1){
	        	String title = String.format(app.getString(R.string.notification_several_messages_title), prevMessages.size());	        	        	
	        	bigStyle.setSummaryText(title);
	        	mBuilder.setContentText(title).setStyle(bigStyle);
	        	
	        	//only set large image if there was no problem showing all images
	    		if(showBackgroundImage)
	    			if(lastNotificationImgURL != null)
	    				mBuilder.setLargeIcon(lastNotificationImgURL);
	        }else{	        	
	        	if(lastNotificationImgURL != null){
	        		NotificationCompat.BigPictureStyle bigPictStyle = new NotificationCompat.BigPictureStyle().bigPicture(lastNotificationImgURL).setSummaryText(notificationText);
	        		mBuilder.setStyle(bigPictStyle);
	        	}
	        } // else
	        
            Notification notification = mBuilder.build();
            NotificationManagerCompat notifMgr = NotificationManagerCompat.from(app);
            notifMgr.notify(NOTIFICATION_ID, notification);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
		} // if(!isDownloading)
        
        // The whole list, including the new message, is stored again, so it builds up until it is
        // cleared.
        saveNotificationMessages(app, prevMessages, false);
        saveNotificationMessages(app, prevImages, true);
        
    	// While a download is pending the listener is not called here; it runs after the
    	// callback's second pass.
    	if(listener != null && !isDownloading)
			listener.onNotificationManagerEnded();
	}
	
	/**
	 * for when user clicks this notification and is opened in a new activity or resumed
	 *
	 * @param app
	 * @param savedState
	 */
	public static void checkIfActivityStartedFromNotification(Application app, Bundle savedState){    			

	    if (savedState != null) {
	    	boolean startedFromNotification = savedState.getBoolean(STARTED_FROM_NOTIFICATION_KEY);
	    	if(startedFromNotification){
	    		SharedPreferences preferences = app.getSharedPreferences(PREFERENCES_KEY, 0);
	    		SharedPreferences.Editor editor = preferences.edit();
	    		editor.putBoolean(STARTED_FROM_NOTIFICATION_KEY, startedFromNotification);
	    		editor.commit();
	    	}    		
	    }
	}
	
	/**
	 * has this activity started from a notification ?
	 *
	 * @param app
	 * @return TRUE or FALSE
	 */
	public static boolean hasActivityStartedFromNotification(Application app){
		SharedPreferences preferences = app.getSharedPreferences(PREFERENCES_KEY, 0);
		return preferences.getBoolean(STARTED_FROM_NOTIFICATION_KEY, false);
	}
	
	/**
	 * resets <code>hasActivityStartedFromNotification()</code> as otherwise it would always return TRUE
	 *
	 * @param app
	 */
	public static void resetStartedFromNotification(Application app){
		SharedPreferences preferences = app.getSharedPreferences(PREFERENCES_KEY, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(STARTED_FROM_NOTIFICATION_KEY);
		editor.commit();
	}
	
	/**
	 * Build default notification. Use this and just add your own styles. 
	 *
	 * @param app
	 * @return NotificationCompat.Builder
	 */
	public static NotificationCompat.Builder getDefaultNotification(Application app){
        
        Intent intent = new Intent(app, NotificationActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(app);
        stackBuilder.addNextIntentWithParentStack(intent);
        
        // on 4.4 the existing pending intent is cancelled first
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
        	stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT).cancel();
        
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationCompat.Builder mBuilder = 
        		new NotificationCompat.Builder(app)
        	.setSmallIcon(R.drawable.ic_stat_rocket)  
        	.setContentIntent(pendingIntent)
        	.setAutoCancel(true)
        	.setSound(getAlarmURI());        
        
        return mBuilder;
	}
	
	/**
	 * Falls back from the notification sound to the alarm and then the ringtone; the result may
	 * still be null.
	 */
	private static Uri getAlarmURI()
	{
	    Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    if(alert == null)
	    {
	        alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	        if(alert == null)
	        {
	            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
	        }
	    }
	    return alert;
	}
	
	@Override
	public void onDownloaded(String url, Bitmap bitmap) {
		LOG.d("url " + url);
		sendNotification(app, null, theListener);
	}

	@Override
	public void onDownloadError(String url, String error) {
		LOG.d("url " + url + " error:" + error);
		sendNotification(app, null, theListener);
	}
}
