/*
 * Fetches one challenge's detail for a fragment and reports progress through the UI callbacks:
 * loading when the request starts, then either OK or an error message. getChallengeFromId cancels
 * any earlier request and starts a new one carrying the stored session cookie.
 * onConnectionComplete keeps the detail only when the response holds exactly one item, so callers
 * should read getChallengeDetail after onDownloadOK.
 */
package com.syreno.nextinit.challenges.detail;

import android.support.v4.app.Fragment;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.ChallengeDetailConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.NextinitResponseError;

import java.util.List;

class ChallengeDetailController extends NextinitController
{
	private ChallengeDetailConnection connection;
	/**
	 * Stays null until a response with batch size one arrives.
	 */
	private ChallengeDetail challengeDetail;
	private UI ui;

	public interface UI
	{
		public void loading();

		public void onDownloadOK();

		public void onDownloadError(String errorMsg);
	}

	ChallengeDetailController(Fragment fragment, UI ui)
	{
		super(fragment);
		this.ui = ui;
	}

	void getChallengeFromId(String identificator)
	{
		// Cancelling the earlier request keeps a slower stale response from overwriting the newer
		// one.
		if (connection != null)
		{
			connection.cancel();
		}
		connection = new ChallengeDetailConnection(getContext(), this, identificator);
		connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
		connection.request();
	}

	@Override
	public void onConnectionComplete(ConnectionResponse response)
	{
		super.onConnectionComplete(response);
		if (response.getData() != null && response.getData() instanceof ApiObjectModel)
		{
			ApiObjectModel<ChallengeDetail> challenge = (ApiObjectModel<ChallengeDetail>) response.getData();
			List<ChallengeDetail> detail = challenge.getItems();
			// A batch size of 0 or 2 falls through to the generic error, as does
			// non-ApiObjectModel data.
			if (challenge.getBatchSize() == 1)
			{
				challengeDetail = detail.get(0);

				ui.onDownloadOK();
				return;
			}

		}
		ui.onDownloadError(getContext().getResources().getString(R.string.info_error));
	}

	@Override
	public void onConnectionStart(ConnectionResponse response)
	{
		super.onConnectionStart(response);
		ui.loading();
	}

	@Override
	public void onNextinitConnectionError(NextinitConnectionException exception)
	{
		String error = NextinitResponseError.errorMessageFromException(getContext(),exception);
		ui.onDownloadError(error);
	}

	ChallengeDetail getChallengeDetail()
	{
		return challengeDetail;
	}

}
