/*
 * Reports one idea as inappropriate and forwards start, success and failure to a listener given
 * through setUi, which must be set before a request starts. A new report cancels one still active.
 */
package com.syreno.nextinit.ideas.detail;

import android.support.v4.app.Fragment;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.connection.IdeaReportInnapropiateConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.NextinitResponseError;

public class IdeaReportInnappropiateController extends NextinitController {

	public interface UIIdeaMarkInnapropiate{

		void onReportIdeaInnapropriateLoading();
		void onReportIdeaInnapropiateOk();
		void onReportIdeaInnapropiateError(String reason);

	}

	private UIIdeaMarkInnapropiate ui;
	private IdeaReportInnapropiateConnection connection;

	public IdeaReportInnappropiateController(Fragment f) {
		super(f);
	}

	public void setUi(UIIdeaMarkInnapropiate ui) {
		this.ui = ui;
	}

	/**
	 * Each call builds a fresh connection for the given idea id; only an active earlier one is
	 * cancelled.
	 */
	public void reportInnapropiate(String ideaId) {
		if (connection != null && connection.isActive()) {
			connection.cancel();
		}
		connection = new IdeaReportInnapropiateConnection(getContext(), this, ideaId);
		connection.request();
	}

	@Override
	public void onConnectionStart(ConnectionResponse response) {
		super.onConnectionStart(response);
		ui.onReportIdeaInnapropriateLoading();
	}

	/**
	 * Success is forwarded here and again from onConnectionComplete.
	 */
	@Override
	public void onConnectionResponse(ConnectionResponse response) {
		super.onConnectionResponse(response);
		ui.onReportIdeaInnapropiateOk();
	}

	@Override
	public void onConnectionComplete(ConnectionResponse response) {
		super.onConnectionComplete(response);
		ui.onReportIdeaInnapropiateOk();

	}

	/**
	 * The exception is turned into a readable message with this controller's context before it
	 * reaches the listener.
	 */
	@Override
	public void onNextinitConnectionError(NextinitConnectionException exception) {
		String message = NextinitResponseError.errorMessageFromException(getContext(), exception);
		ui.onReportIdeaInnapropiateError(message);
	}

}
