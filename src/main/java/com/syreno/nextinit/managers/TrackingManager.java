/*
 * Wraps Google Analytics trackers behind static methods on one eagerly created instance. Trackers
 * are stored per TrackerName: the app tracker, built from the app_tracker XML resource by
 * setDefaultApplication, and an optional custom tracker built from an id. trackView and trackEvent
 * build one hit and send it to each stored tracker, then force a dispatch of local hits when Play
 * services are unavailable. setInstanceName flags that the next view starts a new session; the
 * name is sent as custom dimension 1. The builder classes carry event fields, with Long.MAX_VALUE
 * meaning no value.
 */
package com.syreno.nextinit.managers;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syreno.nextinit.R;

import java.util.Collection;
import java.util.HashMap;

public class TrackingManager 
{	
	static TrackingManager staticTrackingHelper = new TrackingManager();
	
	public enum TrackerName 
	{
		APP_TRACKER, // Tracker configured from the app resources.
		CUSTOM_TRACKER, // Tracker with a custom tracking id.
	}
	
	public static class NXTTrackerEventConfigurationBuilder
	{
		private String action = null;
		private String category = null;
		private String label = null;
		/**
		 * Default is Long.MAX_VALUE, which trackEvent treats as no value.
		 */
		private long value = Long.MAX_VALUE;
		
		
		public NXTTrackerEventConfigurationBuilder setAction(String action) {
			this.action = action;
			return this;
		}
		public NXTTrackerEventConfigurationBuilder setCategory(String category) {
			this.category = category;
			return this;
		}
		public NXTTrackerEventConfigurationBuilder setLabel(String label) {
			this.label = label;
			return this;
		}
		public NXTTrackerEventConfigurationBuilder setValue(long value) {
			this.value = value;
			return this;
		}
		
		public NXTTrackerEventConfiguration build() 
		{
			NXTTrackerEventConfiguration config = new NXTTrackerEventConfiguration();
			
			config.action = this.action;
			config.category = this.category;
			
			// An empty label stays null, which trackEvent treats as no label.
			if(!TextUtils.isEmpty(this.label))
			{
				config.label = this.label;
			}
			
			config.value = this.value;
			return config;
		}
	}
	
	public static class NXTTrackerEventConfiguration
	{
		//Long.MAX_VALUE means no value set
		private long value = Long.MAX_VALUE;
		
		private String label = null;
		private String action = null;
		private String category = null;
		/**
		 * Private, so instances come only from the builder.
		 */
		private NXTTrackerEventConfiguration()
		{
			
		}
		public String getCategory() {
			return category;
		}
		
		public String getAction() {
			return action;
		}
		
		public String getLabel() {
			return label;
		}
		public long getValue() {
			return value;
		}
		
	}
	
	private HashMap<TrackerName, Tracker> trackerList = new HashMap<TrackerName, Tracker>();
	/**
	 * Set when the instance name changes; consumed by the next trackView.
	 */
	private boolean needsNewSession = false;
	private String instanceName = null;
	/**
	 * Application from setDefaultApplication; while null, trackView and trackEvent skip the
	 * Play-services check and dispatchLocalHits does nothing.
	 */
	private Context context;
	
	private TrackingManager()
	{
		
	}
	
    public static void setDefaultApplication(Application app)
    {
        TrackingManager helper = getInstance();
        helper.context = app;
        // Creates and stores the app tracker right away.
        helper.getTracker(TrackerName.APP_TRACKER, GoogleAnalytics.getInstance(app), null);
    }
    
    public static void setCustomTrackId(String trackId,Context context)
    {
    	if(!TextUtils.isEmpty(trackId))
    	{
    		GoogleAnalytics	analytics = GoogleAnalytics.getInstance(context);
            // A custom tracker that already exists is kept even for a different id; call
            // clearCustomTrackId first to switch ids.
            getInstance().getTracker(TrackerName.CUSTOM_TRACKER, analytics, trackId);
    	}
    }
    
    public static void clearCustomTrackId()
    {
    	getInstance().trackerList.remove(TrackerName.CUSTOM_TRACKER);
    }
	
    public static void setUserId(String userID, Context context)
    {
    	// A null or empty id is ignored. unsetUserId clears a uid that was already set.
    	if(!TextUtils.isEmpty(userID))
    	{
    		setTrackersUid(userID);
    	}
    }
    
    public static void unsetUserId(Context context)
    {
    	setTrackersUid(null);
    }

    /**
     * Applies only to trackers that already exist; a tracker added later does not get the uid. A
     * null value removes it.
     */
    private static void setTrackersUid(String uid)
    {
    	for(Tracker t:getInstance().trackerList.values())
    	{
    		if(t!=null)
    		{
    			t.set("&uid", uid);
    		}
    	}
    }
	
	private Tracker getTracker(TrackerName trackerName,GoogleAnalytics analytics,String trackerId)
	{
	    // A cached tracker is returned even without analytics; creating one needs analytics, and
	    // the custom tracker also needs an id.
	    Tracker t = trackerList.get(trackerName);
	    if(t==null && analytics!=null)
	    {
		    int theId = -1;
		    switch (trackerName) 
		    {
		    	case APP_TRACKER:
		    		theId = R.xml.app_tracker;
		    		t = analytics.newTracker(theId);
		    		break;
		    	case CUSTOM_TRACKER:
		    		if(trackerId!=null)
			    	{
		    			t = analytics.newTracker(trackerId);
			    	}
		    		break;
		    	default:
					break;	    			
		    }
	    
		    if(t!=null)
		    {
		    	 // getInstance() is this same single instance.
		    	 getInstance().trackerList.put(trackerName, t);
		    }
	    }
	    return t;
	}
	    
	public static final void setInstanceName( String instanceName )
	{
		TrackingManager helper = getInstance(); 
		// instanceName must be non-null; the comparison ignores case, so changing "A" to "a" does
		// not start a new session.
		if ( !instanceName.equalsIgnoreCase(helper.instanceName ))
		{
			helper.instanceName = instanceName;
			helper.needsNewSession = true;
		}
	}
	
	public static final String getInstanceName()
	{
		return getInstance().instanceName;
	}
	
	public static final void trackView(String viewName,Context context)
	{
		TrackingManager helper = getInstance();
	    HitBuilders.AppViewBuilder b = new HitBuilders.AppViewBuilder();
	    
	    // The flag is cleared after one use, so only the first view after a name change starts a
	    // new session.
	    if ( helper.needsNewSession )
	    {
	    	b.setNewSession();
	    	helper.needsNewSession = false;
	    }
	    
    	// The instance name is sent as custom dimension 1 on every screen view.
    	b.setCustomDimension(1, helper.instanceName);
        Collection<Tracker> trackers = helper.trackerList.values();
        for(Tracker t:trackers)
        {
        	if(t==null)
        	{
        		return;
        	}
        	
        	t.setScreenName(viewName);
        	// One builder serves all trackers; each tracker gets the screen name before the hit is
        	// built.
        	t.send(b.build());
        }
        
        // Without Play services, queued hits are dispatched at once.
        if(helper!=null && helper.context!=null && GooglePlayServicesUtil.isGooglePlayServicesAvailable(helper.context)!=ConnectionResult.SUCCESS )
		{
			dispatchLocalHits();
		}
	}
	
	public static final void trackEvent(String categoryId, String actionId, String labelId, long value) 
	{
		TrackingManager helper = getInstance();
		
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
			.setCategory(categoryId)
			.setAction(actionId);
		
		// A null label is left off the hit.
		if(labelId!=null)
		{
			eventBuilder.setLabel(labelId);
		}
		
		//Long.MAX_VALUE means no value set
		if(value!=Long.MAX_VALUE)
		{
			eventBuilder.setValue(value);
		}
		
		Collection<Tracker> trackers = helper.trackerList.values();
        for(Tracker t:trackers)
        {
        	if(t==null)
        	{
        		return;
        	}
        	t.send(eventBuilder.build());
        }
        
        if(helper!=null && helper.context!=null && GooglePlayServicesUtil.isGooglePlayServicesAvailable(helper.context)!=ConnectionResult.SUCCESS )
		{
			dispatchLocalHits();
		}
	}
	    
	/**
	 * Needs the context from setDefaultApplication; until then nothing is dispatched.
	 */
	public static final void dispatchLocalHits()
	{
		if(getInstance().context!=null)
		{
			GoogleAnalytics.getInstance(getInstance().context).dispatchLocalHits();
		}
	}
	
	public static TrackingManager getInstance()
	{
		return staticTrackingHelper;
	}
}
