/*
 * Checks whether an idea title is free by posting it to the server, and reports the outcome
 * through the UIUrlAvailable callbacks. A caller sets the title and then calls isUrlAvailable. The
 * connection's start, complete and error callbacks become loading, complete and error calls on the
 * UI. After the complete call, the UI can read the parsed result through getUrlAvailable.
 */
package com.syreno.nextinit.createIdea.controllers;

import android.app.Activity;
import android.content.Context;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.UrlAvailableConnection;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.createIdea.CreateIdeaFormController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.model.UrlAvailable;

public class UrlAvailableController extends NextinitController {

	private UIUrlAvailable ui;
	private UrlAvailableConnection connection;
	
	private UrlAvailable urlAvailable;
	private String title;
	
	private Context context;
	
	/**
	 * The form controller is stored as the UI, so it must implement UIUrlAvailable for this
	 * assignment to compile.
	 */
	public UrlAvailableController(CreateIdeaFormController ui, Context context) {
		super(context);
		this.ui = ui;
		this.context = context;
	}
	
	public UrlAvailableController(Activity activity) {
		super(activity);
		// The cast throws ClassCastException at construction if the activity does not implement
		// UIUrlAvailable.
		this.ui = (UrlAvailableController.UIUrlAvailable) activity;
		this.context = activity;
	}
	
	public interface UIUrlAvailable {
		public void loadingUrlAvailable ();
		public void urlAvailableError (String error);
		public void urlAvailableComplete ();
	}
	
	/**
	 * An earlier connection is cancelled first, so only the newest request reports back; the
	 * posted title is whatever setTitle last stored, or null if it was never set.
	 */
	public void isUrlAvailable () {
		if (connection != null) {
			connection.cancel();
		}
		
		connection = new UrlAvailableConnection(context, this);
		connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
		connection.addParameterPost("title", title);
		connection.request();
	}
	
	@Override
	public void onConnectionStart(ConnectionResponse response) {
		super.onConnectionStart(response);
		
		ui.loadingUrlAvailable();
	}
	
	@Override
	public void onNextinitConnectionError(NextinitConnectionException e) {
		String error = NextinitResponseError.errorMessageFromException(getContext(), e); // Devuelve la descripción del error
		ui.urlAvailableError(error);									// Avisa al ui del error con el mensaje.
	}
	
	@Override
	public void onConnectionComplete(ConnectionResponse response) {
		try {
			super.onConnectionComplete(response);
			
			// A response without data is reported as the generic error; data of any type other
			// than UrlAvailable triggers no UI callback.
			if (response.getData() != null) {
				// Tiene datos informados en la respuesta.
				if (response.getData() instanceof UrlAvailable) {
					// Se puede mostrar la información de los datos de la respuesta.
					urlAvailable = (UrlAvailable) response.getData();
					ui.urlAvailableComplete();
				}
			} else {
				ui.urlAvailableError(getContext().getString(R.string.info_error));
			}
		} catch (Exception ex) {
			// Any exception is logged and reported as the generic error, including one thrown by
			// the super call or by the UI's complete callback.
			ex.printStackTrace();
			ui.urlAvailableError(getContext().getString(R.string.info_error));
		}
	}
	
	public UrlAvailable getUrlAvailable() {
		return urlAvailable;
	}
	
	public void setUrlAvailable(UrlAvailable urlAvailable) {
		this.urlAvailable = urlAvailable;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
