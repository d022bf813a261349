/*
 * Builds tracking configurations for login events: category and action come from the event type,
 * while the label is always the endpoint given to the constructor.
 */
package com.syreno.nextinit.login;

import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.managers.TrackingManager;

public class NXTLoginEventTrackerConfigurator implements EventTrackingHelper.NXTEventTrackerConfiguratorProtocol
{
	private String endPoint;
	
	public NXTLoginEventTrackerConfigurator(String endpoint)
	{
		this.endPoint = endpoint;
	}

	@Override
	public TrackingManager.NXTTrackerEventConfiguration getEventConfigurationTrackerEventForEventType(EventTrackingHelper.EventType eventType)
	{

		// A new configuration is built on every call; nothing is cached between event types.
		return new TrackingManager.NXTTrackerEventConfigurationBuilder()
					.setCategory(eventType.getCategory())
					.setAction(eventType.getAction())
					.setLabel(this.endPoint)
					.build();
	}
}
