/*
 * Fetches challenges filtered by status through a ChallengesConnection and reports back through
 * UI. It calls loading when the request starts, then downloadChallengesComplete after storing the
 * items, or downloadChallengesError with a message. getChallenges returns the list stored by the
 * last successful response, and null before any has arrived.
 */
package com.syreno.nextinit.challenges;

import android.support.v4.app.Fragment;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.ChallengesConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.NextinitResponseError;

import java.util.List;

public class ChallengesController extends NextinitController  {
	private ChallengesConnection connection;
	private UI ui;
	private List<ChallengeDetail> challenges;
	
	public interface UI {
		void downloadChallengesError(String info);
		void downloadChallengesComplete();
		void loading();
	}
	
	public ChallengesController(Fragment f, UI ui) {
		super(f);
		this.ui = ui;
	}
	

	
	public void getChallengesWithStatus(ChallengeDetail.Status status) {
		// A connection still held from an earlier call is cancelled before a new one is built for
		// this status.
		if (connection != null) {
			connection.cancel();
		}
		connection = null;
		
		connection = new ChallengesConnection(getActivity(),this);
		
		connection.configureCredentials();
		// The status's toString value is sent as the "filter" GET parameter.
		connection.addParameterGet("filter", status.toString());
		connection.request();
	}
	
	@Override
	public void onConnectionStart(ConnectionResponse connectionResponse) {
		super.onConnectionStart(connectionResponse);
		ui.loading();
	}
	
	@Override
	public void onNextinitConnectionError(NextinitConnectionException e) {
		String error = NextinitResponseError.errorMessageFromException(getContext(), e);
		ui.downloadChallengesError(error);
	}
	
	@Override
	public void onConnectionComplete(ConnectionResponse connectionResponse) {
		super.onConnectionComplete(connectionResponse);
		Object data = connectionResponse.getData();
		
		// Any data that is not an ApiObjectModel, including null, is reported as a generic error,
		// and the previously stored challenges are left as they were.
		if (data instanceof ApiObjectModel) {
			// The generic item type is not checked at runtime; a wrong item type would only fail
			// later, when the items are read as ChallengeDetail.
			@SuppressWarnings("unchecked")
			ApiObjectModel<ChallengeDetail> challengesResponse = (ApiObjectModel<ChallengeDetail>)data;
			challenges = challengesResponse.getItems();
			ui.downloadChallengesComplete();
		} else {
			ui.downloadChallengesError(getContext().getString(R.string.info_error));
		}
	}
	
	public List<ChallengeDetail> getChallenges() {
		return challenges;
	}
}
