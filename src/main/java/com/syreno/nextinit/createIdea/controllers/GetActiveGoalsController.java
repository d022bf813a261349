/*
 * Fetches the active goals as a GoalDetail array and reports start, success or failure to a
 * UIGoals listener. downloadAtiveGoals sends an ActiveGoalsConnection carrying the session cookie.
 * onConnectionComplete stores the array in goals before calling downloadGoalsComplete, so the
 * listener reads the result through getGoals.
 */
package com.syreno.nextinit.createIdea.controllers;

import android.content.Context;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.ActiveGoalsConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.createIdea.CreateIdeaFormController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.GoalDetail;
import com.syreno.nextinit.model.NextinitResponseError;

public class GetActiveGoalsController extends NextinitController {

	// ///////////////////////////////////////////////////////////////////
	// / CONSTANTS
	// ///////////////////////////////////////////////////////////////////

	public interface UIGoals {
		void loadingGoals();

		void downloadGoalsComplete();

		void downloadGoalsError(String error);
	}

	// ///////////////////////////////////////////////////////////////////
	// / DECLARATIONS
	// ///////////////////////////////////////////////////////////////////

	private ActiveGoalsConnection connection;
	private UIGoals ui;
	private Context context;
	/**
	 * Last array received; null before the first success and replaced on each later one. The
	 * reference is stored as received, not copied.
	 */
	private GoalDetail[] goals;

	// ///////////////////////////////////////////////////////////////////
	// / CONSTRUCTOR
	// ///////////////////////////////////////////////////////////////////

	public GetActiveGoalsController(CreateIdeaFormController ui, Context context) {
		// The form controller is the listener here, so it has to implement UIGoals.
		super(context);
		this.ui = ui;
		this.context = context;
	}

	// ///////////////////////////////////////////////////////////////////
	// / PUBLIC MEHTODS
	// ///////////////////////////////////////////////////////////////////

	public void downloadAtiveGoals() {
		// A connection still held from an earlier call is cancelled before it is replaced.
		if (connection != null)
			connection.cancel();
		connection = new ActiveGoalsConnection(context, this);
		connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
		connection.request();
	}

	// ///////////////////////////////////////////////////////////////////
	// / ABSTRACT METHOD IMPLEMENTATIONS
	// ///////////////////////////////////////////////////////////////////

	@Override
	public void onConnectionStart(ConnectionResponse response) {
		super.onConnectionStart(response);
		// Signals the UI to show progress when the connection starts.
		ui.loadingGoals();

	}

	@Override
	public void onConnectionComplete(ConnectionResponse response) {
		try {
			super.onConnectionComplete(response);
			if (response.getData() != null) {
				// Only a GoalDetail array is accepted; any other non-null data calls no listener
				// method.
				if (response.getData() instanceof GoalDetail[]) {
					goals = (GoalDetail[]) response.getData();
					ui.downloadGoalsComplete();
				}
			} else {
				// A null body is reported with the generic info_error string.
				ui.downloadGoalsError(getContext().getString(R.string.info_error));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions from the base handler or the listener callback are reported as info_error
			// too.
			ui.downloadGoalsError(getContext().getString(R.string.info_error));
		}
	}

	@Override
	public void onNextinitConnectionError(
			NextinitConnectionException exception) {
		// Connection failures are mapped to a user-facing message for the listener.
		String messageError = NextinitResponseError.errorMessageFromException(getContext(), exception);
		ui.downloadGoalsError(messageError);
	}

	// ///////////////////////////////////////////////////////////////////
	// / GETTERS AND SETTERS
	// ///////////////////////////////////////////////////////////////////

	public GoalDetail[] getGoals() {
		return goals;
	}

	/**
	 * Lets a caller overwrite the stored array, which getGoals then returns.
	 */
	public void setGoals(GoalDetail[] goals) {
		this.goals = goals;
	}
}
