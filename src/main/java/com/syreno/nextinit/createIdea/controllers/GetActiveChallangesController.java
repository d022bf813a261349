/*
 * Downloads the challenges whose status is ACTIVE and hands them to a UIChallanges listener.
 * downloadAtiveChallanges sends a ChallengesConnection with a filter query parameter. When the
 * reply is an ApiObjectModel, its items are stored and the listener is told, so the listener reads
 * them back with getChallanges. The listener can be either a CreateIdeaFormController or an
 * Activity that implements UIChallanges, depending on the constructor used.
 */
package com.syreno.nextinit.createIdea.controllers;

import android.app.Activity;
import android.content.Context;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.ChallengesConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.createIdea.CreateIdeaFormController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.NextinitResponseError;

import java.util.List;

public class GetActiveChallangesController extends NextinitController {

	// ///////////////////////////////////////////////////////////////////
	// / CONSTANTS
	// ///////////////////////////////////////////////////////////////////

	public interface UIChallanges {
		void loadingChallanges();

		void downloadChallangeComplete();

		void downloadChallengeError(String error);
	}

	// ///////////////////////////////////////////////////////////////////
	// / DECLARATIONS
	// ///////////////////////////////////////////////////////////////////

	private ChallengesConnection connectionChallanges;
	private UIChallanges ui;
	private Context context;
	/**
	 * Items from the last successful reply; null until one arrives, and replaced on each later
	 * success.
	 */
	private List<ChallengeDetail> challanges;

	// ///////////////////////////////////////////////////////////////////
	// / CONSTRUCTOR
	// ///////////////////////////////////////////////////////////////////

	public GetActiveChallangesController(CreateIdeaFormController ui, Context context) {
		// Used when the form controller is the listener; the context is passed to the base class
		// unchanged.
		super(context);
		this.ui = ui;
		this.context = context;
	}

	public GetActiveChallangesController(Activity activity) {
		// The activity itself must implement UIChallanges, otherwise this cast throws
		// ClassCastException during construction.
		super(activity);
		this.ui = (UIChallanges) activity;
		this.context = activity;
	}

	// ///////////////////////////////////////////////////////////////////
	// / PUBLIC MEHTODS
	// ///////////////////////////////////////////////////////////////////

	public void downloadAtiveChallanges() {
		// A connection still held from an earlier call is cancelled before a new one takes its
		// place.
		if (connectionChallanges != null)
			connectionChallanges.cancel();
		connectionChallanges = new ChallengesConnection(context, this);
		connectionChallanges.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
		// The filter value is the string form of ChallengeDetail.Status.ACTIVE, sent as a GET
		// parameter.
		connectionChallanges.addParameterGet("filter", ChallengeDetail.Status.ACTIVE.toString());
		connectionChallanges.request();

	}

	// ///////////////////////////////////////////////////////////////////
	// / ABSTRACT METHOD IMPLEMENTATIONS
	// ///////////////////////////////////////////////////////////////////

	@Override
	public void onConnectionStart(ConnectionResponse response) {
		super.onConnectionStart(response);
		// Lets the UI show a loading state once the request starts.
		ui.loadingChallanges();

	}

	@Override
	public void onConnectionComplete(ConnectionResponse response) {
		ApiObjectModel<ChallengeDetail> chal;
		try {
			super.onConnectionComplete(response);
			if (response.getData() != null) {
				// Non-null data that is not an ApiObjectModel calls neither listener method.
				if (response.getData() instanceof ApiObjectModel<?>) {
					// This cast is unchecked. Generics are erased at runtime, so only the
					// ApiObjectModel type itself was tested, and a wrong element type would only
					// show when an item is used. The list is stored before
					// downloadChallangeComplete so the callback can already read it.
					chal = (ApiObjectModel<ChallengeDetail>) response.getData();
					setChallanges(chal.getItems());
					ui.downloadChallangeComplete();
				}
			} else {
				// A null body is reported with the generic info_error string.
				ui.downloadChallengeError(getContext().getString(R.string.info_error));
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Failures in the base handler or in the listener callback are also reported as
			// info_error.
			ui.downloadChallengeError(getContext().getString(R.string.info_error));
		}
	}

	@Override
	public void onNextinitConnectionError(
			NextinitConnectionException exception) {
		// Connection failures are mapped to a user-facing message and passed straight on.
		String messageError = NextinitResponseError.errorMessageFromException(getContext(), exception);
		ui.downloadChallengeError(messageError);
	}

	// ///////////////////////////////////////////////////////////////////
	// / GETTERS AND SETTERS
	// ///////////////////////////////////////////////////////////////////

	public List<ChallengeDetail> getChallanges() {
		return challanges;
	}

	public void setChallanges(List<ChallengeDetail> challanges) {
		this.challanges = challanges;
	}
}
