/*
 * Sends session-bound notifications to the server: that the user became active, and that an idea
 * was viewed. Both need a stored JSESSIONID cookie, which is attached to the request; without it
 * nothing is sent. The active notification is skipped unless forced or no activity is resumed.
 * When it is sent, it also records a login tracking event if a login endpoint is stored,
 * optionally reloads domain info, and clears the blur image cache.
 */
package com.syreno.nextinit.managers;

import android.content.Context;
import android.text.TextUtils;

import com.framework.library.image.ImageUtils;
import com.syreno.nextinit.NextinitApplication;
import com.syreno.nextinit.connection.NotifyVisitedIdeaConnection;
import com.syreno.nextinit.connection.UserAccessAppConnection;
import com.syreno.nextinit.helpers.ApplicationState;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.login.NXTLoginEventTrackerConfigurator;
import com.syreno.nextinit.model.Idea;

public class UserEventNotifierManager 
{
	
	public static final void notifyUserActive( Context context )
	{
		notifyUserActive(context,false);
	}
	
	public static final void notifyUserActive( Context context, boolean forceNotify,boolean reloadDomainInfo )
	{
		// Unforced calls only go through while no activity is resumed.
		if ( forceNotify || !ApplicationState.anyActivityResumed())
		{
			String cookieSession = SharedPreferencesManager.getCookieJSessionId();
			//if you have not logged in, you dont send this request.
			if(cookieSession!=null)
			{
				// A null listener means the response is not handled here.
				UserAccessAppConnection connection = new UserAccessAppConnection(context, null);
				connection.addCookie("JSESSIONID", cookieSession );
				connection.request();
				
				String endPoint = SharedPreferencesManager.getLoginEndpoint();
				if(!TextUtils.isEmpty(endPoint))
				{
					// Login tracking needs a stored endpoint; an empty one skips the event.
					EventTrackingHelper.trackEvent(EventTrackingHelper.EventType.EventTrackingTypeLogin, new NXTLoginEventTrackerConfigurator(endPoint));
				}
				
				if(reloadDomainInfo)
				{
					//reload this app status
					NextinitApplication.updateDomainInfo(null);
				}
				
				//clear the blur cache.
				ImageUtils.deinitBlurCache();
			}
		}
	}
	
	public static final void notifyUserActive( Context context, boolean forceNotify )
	{
		notifyUserActive(context,forceNotify,false);
	}
	
	/**
	 * idea must be non-null; no request is sent when its id is null.
	 */
	public static final void notifyIdeaVisited(Context context, Idea idea)
	{
		String cookieSession = SharedPreferencesManager.getCookieJSessionId();
		//if you have not logged in, you dont send this request.
		if(cookieSession!=null && idea.getId()!=null)
		{
			NotifyVisitedIdeaConnection connection = new NotifyVisitedIdeaConnection(context, null);
			connection.addCookie("JSESSIONID", cookieSession);
			connection.addParameterPost("key", idea.getId());
			connection.request();
		}
	}
		
}
