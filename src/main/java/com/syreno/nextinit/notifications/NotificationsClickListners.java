/*
 * Click handler that sends one fixed accept or reject answer for one notification code through the
 * controller it was given; every click starts a new request and cancels that controller's previous
 * one.
 */
package com.syreno.nextinit.notifications;

import android.view.View;

public class NotificationsClickListners implements View.OnClickListener {

	private String emailCode;
	private boolean approve;
	private NotificationsAcceptRejectController controller;


		
	public NotificationsClickListners(String emailCode,
			boolean approve,NotificationsAcceptRejectController controller) {
		super();
		this.emailCode = emailCode;
		this.approve = approve;
		this.controller = controller;
	}


	@Override
	public void onClick(View v) {
		controller.changeNotificationStatus(emailCode,approve);
	}

}
