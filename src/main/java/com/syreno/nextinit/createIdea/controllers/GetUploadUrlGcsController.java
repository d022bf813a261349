/*
 * Requests an upload address from the server and keeps it as a UrlAvailable for later reading.
 * loadUrl sends a GetUploadUrlGcsConnection with the session cookie. On success the UrlAvailable
 * is stored and getUploadUrlComplete fires, after which getUrl returns its string. Start and error
 * events go to the same UIGetUploadUrl listener.
 */
package com.syreno.nextinit.createIdea.controllers;

import android.content.Context;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.GetUploadUrlGcsConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.createIdea.CreateIdeaFormController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.model.UrlAvailable;

public class GetUploadUrlGcsController extends NextinitController {

	// ///////////////////////////////////////////////////////////////////
	// / CONSTANTS
	// ///////////////////////////////////////////////////////////////////

	public interface UIGetUploadUrl {

		void loadingUploadUrl();

		void getUploadUrlComplete();

		void getUploadUrlError(String error);
	}

	// ///////////////////////////////////////////////////////////////////
	// / DECLARATIONS
	// ///////////////////////////////////////////////////////////////////

	private GetUploadUrlGcsConnection connection;
	private UIGetUploadUrl ui;
	/**
	 * Stays null until a UrlAvailable reply arrives; getUrl and setUrl both dereference it.
	 */
	private UrlAvailable url;
	private Context context;

	// ///////////////////////////////////////////////////////////////////
	// / CONSTRUCTOR
	// ///////////////////////////////////////////////////////////////////

	public GetUploadUrlGcsController(CreateIdeaFormController ui, Context context) {
		// The base class gets the form controller's activity, and the connection gets the context
		// argument.
		super(ui.getActivity());
		this.ui = ui;
		this.context = context;
	}

	// ///////////////////////////////////////////////////////////////////
	// / PUBLIC MEHTODS
	// ///////////////////////////////////////////////////////////////////

	public void loadUrl() {
		// A connection still held from an earlier call is cancelled before a new one is built.
		if (connection != null)
			connection.cancel();
		connection = new GetUploadUrlGcsConnection(context, this);
		connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
		connection.request();
	}

	// ///////////////////////////////////////////////////////////////////
	// / ABSTRACT METHOD IMPLEMENTATIONS
	// ///////////////////////////////////////////////////////////////////

	@Override
	public void onConnectionStart(ConnectionResponse response) {
		super.onConnectionStart(response);
		ui.loadingUploadUrl();
	}

	@Override
	public void onConnectionComplete(ConnectionResponse response) {
		try {

			super.onConnectionComplete(response);
			if (response.getData() != null) {
				// Only a UrlAvailable reply is stored; any other non-null type calls no listener
				// method.
				if (response.getData() instanceof UrlAvailable) {
					url = (UrlAvailable) response.getData();
					ui.getUploadUrlComplete();
				}
			} else {
				// A null body is reported with the generic info_error string.
				ui.getUploadUrlError(getContext().getString(R.string.info_error));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions in the base handler or the listener callback also become info_error.
			ui.getUploadUrlError(getContext().getString(R.string.info_error));
		}
	}

	@Override
	public void onNextinitConnectionError(
			NextinitConnectionException exception) {
		String messageError = NextinitResponseError.errorMessageFromException(getContext(), exception);
		// Connection failures reach the listener as a mapped user-facing message.
		ui.getUploadUrlError(messageError);
	}

	// ///////////////////////////////////////////////////////////////////
	// / GETTERS AND SETTERS
	// ///////////////////////////////////////////////////////////////////

	public String getUrl() {
		// Precondition: call this only after getUploadUrlComplete. Before any success, url is null
		// and this throws NullPointerException.
		return url.getUrl();
	}

	public void setUrl(String url) {
		// Changes the address inside the held UrlAvailable instead of replacing the object, so it
		// also needs a prior success.
		this.url.setUrl(url);
	}

}
