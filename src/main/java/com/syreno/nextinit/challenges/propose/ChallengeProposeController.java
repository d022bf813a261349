/*
 * Runs the two remote requests of a challenge proposal: creating an empty draft and submitting the
 * filled-in challenge. It reports progress and results through ChallengeProposeUI. The draft
 * response's first item is stored in the shared ChallengeProposeHandler, and the submission later
 * reads its id and text fields from that same handler. So setChallengeHandler must be called
 * before any request completes or is submitted. currentConnection records which request ran last,
 * so the shared completion callback knows whether a draft or a submission finished.
 */
package com.syreno.nextinit.challenges.propose;

import android.support.v4.app.Fragment;

import com.valrodex.connection.RemoteConnection;
import com.framework.library.exception.ConnectionException;
import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.ChallengeProposeConnection;
import com.syreno.nextinit.connection.ChallengeProposeDraftConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.NextinitResponseError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class make the Challenge propose draft/submission. Is not a Service
 */
class ChallengeProposeController extends NextinitController {
	private ChallengeProposeDraftConnection draftConnection;
	private ChallengeProposeConnection proposeConnection;
	/**
	 * Points at whichever of the two connections was started last; completion results are routed
	 * by comparing references against it.
	 */
	private BaseConnection currentConnection;

	private ChallengeProposeHandler challengeHandler;

	private ChallengeProposeUI ui;

	/**
	 * Callbacks the fragment implements: loading on request start, one success callback per
	 * request type, and onError with a readable message.
	 */
	interface ChallengeProposeUI {
		void loading();

		void onChallengeProposeOK();

		void onDraftResponse();

		void onError(String message);
	}

	ChallengeProposeController(Fragment fragment, ChallengeProposeUI callback) {
		super(fragment);
		ui = callback;
	}

	/** Create the draft */
	void createDraft() {
		// Cancelling the previous draft request means a response from an older request is not
		// delivered twice.
		if (draftConnection != null) {
			draftConnection.cancel();
		}
		draftConnection = new ChallengeProposeDraftConnection(getContext(), this);
		currentConnection = draftConnection;
		startCurrentConnection();
	}

	/** Submit the challenge */
	void proposeChallenge() {
		if (proposeConnection != null) {
			proposeConnection.cancel();
		}
		proposeConnection = new ChallengeProposeConnection(getContext(), this);

		// Builds the submission form from the handler; id, title and description are always sent,
		// and importance is added only when it is non-null.
		Map<String, String> putParams = new HashMap<String, String>();
		putParams.put("id", challengeHandler.getIden());
		putParams.put("title", challengeHandler.getChallengeTitle());
		putParams.put("desc", challengeHandler.getChallengeDescription());
		String importance = challengeHandler.getWhyIsImportant();
		if (importance != null) {
			putParams.put("importance", importance);
		}

		try {
			// If the parameters cannot be encoded, the failure is reported as a connection error
			// and no request is started.
			proposeConnection.setData(RemoteConnection.getUrlWithParams(putParams, null, proposeConnection.getConnection().getEncoding()));
		} catch (Exception e) {
			onNextinitConnectionError(new NextinitConnectionException(new ConnectionException("", e, proposeConnection.getConnection().getTree(), null, proposeConnection.getConnection())));
			return;
		}
		currentConnection = proposeConnection;
		startCurrentConnection();
	}

	/**
	 * Credentials are configured on every start because a fresh connection object is created for
	 * each request.
	 */
	private void startCurrentConnection() {
		currentConnection.configureCredentials();
		currentConnection.request();
	}

	@Override
	public void onConnectionStart(ConnectionResponse response) {
		super.onConnectionStart(response);
		ui.loading();
	}

	@Override
	public void onConnectionComplete(ConnectionResponse response) {
		super.onConnectionComplete(response);
		Object data = response.getData();
		// A response whose data is not an ApiObjectModel triggers no UI callback at all, so the
		// loader shown by onConnectionStart stays visible.
		if (data instanceof ApiObjectModel<?>) {
			@SuppressWarnings("unchecked")
			ApiObjectModel<ChallengeDetail> chalResponse = (ApiObjectModel<ChallengeDetail>) data;
			List<ChallengeDetail> items = chalResponse.getItems();
			// An empty or missing item list counts as an error and is reported with a null
			// exception, leaving the message to errorMessageFromException.
			if (items != null && items.size() > 0) {
				// Reference comparison picks the request type; if neither matches, for example
				// after a newer request replaced the field, nothing is reported.
				if (currentConnection == draftConnection) {
					challengeHandler.setChallenge(items.get(0));
					ui.onDraftResponse();
				} else if (currentConnection == proposeConnection) {
					ui.onChallengeProposeOK();
				}
			} else {
				onNextinitConnectionError(null);
			}
		}
	}

	@Override
	public void onNextinitConnectionError(NextinitConnectionException exception) {
		// Every failure path ends here, turning the exception into a message and handing it to the
		// UI.
		String error = NextinitResponseError.errorMessageFromException(getContext(), exception);
		ui.onError(error);
	}

	void setChallengeHandler(ChallengeProposeHandler challengeHandler) {
		this.challengeHandler = challengeHandler;
	}
}
