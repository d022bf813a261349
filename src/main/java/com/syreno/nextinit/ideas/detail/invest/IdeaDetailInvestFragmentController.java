/*
 * Runs the investment request for one idea and reports its progress to a UI, which is the fragment
 * or activity given to the constructor, cast to UI. investIdea cancels any earlier request, stores
 * the amount and posts "amount=<n>" with the session cookie; the connection callbacks then drive
 * loading, investComplete or investError. The stored amount is also the value of the tracking
 * event built here, and setIdea must be called before investIdea, which reads the idea's id.
 */
package com.syreno.nextinit.ideas.detail.invest;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.connection.InvestIdeaConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.ideas.detail.IdeaDetailEventTrackFragmentController;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.Investment;
import com.syreno.nextinit.model.NextinitResponseError;

public class IdeaDetailInvestFragmentController extends IdeaDetailEventTrackFragmentController {
	private InvestIdeaConnection connection;
	private Idea idea;
	private int maxInvest;
	private UI ui;
	/**
	 * Amount of the last request, used as the value of the tracking event.
	 */
	int investValue;
	
	public static interface UI {
		void loading();
		void investComplete();
		void investError(String errorString);
	}
	
	public IdeaDetailInvestFragmentController(Fragment fragment) {
		super(fragment);
		// Throws ClassCastException if the fragment does not implement UI.
		ui = (UI) fragment;
	}
	
	public IdeaDetailInvestFragmentController(Activity activity) {
		super(activity);
		ui = (UI) activity;	
	}
	
	
	public void investIdea(int amount) {
		// Cancels the previous request so only the latest amount is in flight.
		if(connection != null)
			connection.cancel();
		this.investValue = amount;
		connection = new InvestIdeaConnection(idea.getId(), getContext(), this);
		connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
		String data = "amount=" + amount;
		connection.setData(data);
		connection.request();
	}
	
	@Override
	public void onConnectionStart(ConnectionResponse conResponse) {
		super.onConnectionStart(conResponse);
		ui.loading();
	}
	
	@Override
	public void onNextinitConnectionError(NextinitConnectionException e) {
		String error = NextinitResponseError.errorMessageFromException(getContext(), e);
		ui.investError(error);
	}

	@Override
	public void onConnectionComplete(ConnectionResponse conResponse) {
		try {
			super.onConnectionComplete(conResponse);
			if ((conResponse.getData() != null)) {
				// Success needs an Investment for this same idea id, compared ignoring case;
				// non-null data of another type calls no UI method.
				if (conResponse.getData() instanceof Investment) {
					Investment i = (Investment) conResponse.getData();
					if (i.getIdeaId().equalsIgnoreCase(idea.getId())) {
						ui.investComplete();
					} else {
						ui.investError(null);
					}
				}
			} else {
				ui.investError(null);
			}
		} catch (Exception ex) {
			ui.investError(null);
		}
	}
	
	@Override
	public TrackingManager.NXTTrackerEventConfiguration getEventConfigurationTrackerEventForEventType(
			EventTrackingHelper.EventType type) {
		
		// Labels the event with the challenge name and uses the last amount sent as its value.
		return new TrackingManager.NXTTrackerEventConfigurationBuilder()
				.setCategory(type.getCategory())
				.setAction(type.getAction())
				.setLabel(this.getChallengeName())
				.setValue(investValue)
				.build(); 
	}

	public Idea getIdea() {
		return idea;
	}

	public void setIdea(Idea idea) {
		this.idea = idea;
	}

	public int getMaxInvest() {
		return maxInvest;
	}

	public void setMaxInvest(int maxInvest) {
		this.maxInvest = maxInvest;
	}
}
