/*
 * Invites an email address to an idea and forwards start, completion and failure to the owning
 * IdeaDetailFragmentController. The request posts the address as the email parameter and carries
 * the stored JSESSIONID cookie, and a new invite cancels the previous connection.
 */
package com.syreno.nextinit.ideas.detail;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.connection.InviteToIdeaConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.model.UrlAvailable;

public class InviteUserController extends NextinitController {

	public interface UIInviteUser {
		void loadingIniteUser();

		void inviteUserComplete();

		void inviteUserError(String error);
	}

	private InviteToIdeaConnection connection;
	private UrlAvailable url = new UrlAvailable();
	private UIInviteUser ui;

	/**
	 * The context comes from the owning controller's activity, and that controller receives every
	 * callback.
	 */
	public InviteUserController(IdeaDetailFragmentController controller) {
		super(controller.getActivity());
		ui = controller;

	}

	public void inviteUser(String ideaToInviteID, String email) {
		// Any previous connection is cancelled whether or not it has finished.
		if (connection != null) {
			connection.cancel();
		}
		connection = new InviteToIdeaConnection(ideaToInviteID, getContext(),
				this);
		connection.addParameterPost("email", email);
		// The stored session id goes along as the JSESSIONID cookie, so the request is sent under
		// the current session.
		connection.addCookie("JSESSIONID",
				SharedPreferencesManager.getCookieJSessionId());
		connection.request();

	}

	@Override
	public void onConnectionStart(ConnectionResponse response) {
		super.onConnectionStart(response);
		ui.loadingIniteUser();
	}

	@Override
	public void onNextinitConnectionError(NextinitConnectionException exception) {
		String error = NextinitResponseError.errorMessageFromException(
				getContext(), exception);
		ui.inviteUserError(error);
	}

	@Override
	public void onConnectionComplete(ConnectionResponse response) {
		// Completion is reported even if the superclass handling throws; the exception is only
		// printed.
		try {
			super.onConnectionComplete(response);
			ui.inviteUserComplete();
		} catch (Exception e) {
			e.printStackTrace();
			ui.inviteUserComplete();
		}
	}

	/**
	 * Reads through to the UrlAvailable holder, which setUrl fills.
	 */
	public String getUrl() {
		return url.getUrl();
	}

	public void setUrl(String url) {
		this.url.setUrl(url);
	}

}
