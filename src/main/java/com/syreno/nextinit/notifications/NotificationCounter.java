/*
 * Keeps a process-wide notification count in one static field that callers add to, overwrite, zero
 * or read; it starts at zero, and addNotification adds one through addNotifications.
 */
package com.syreno.nextinit.notifications;

public class NotificationCounter {

	private static int numNotifications = 0;
	
	public static final void addNotification()
	{
		addNotifications(1);
	}
	
	public static final void addNotifications(int notifs2Add)
	{
		numNotifications += notifs2Add;
	}
	
	public static final void setNotifications(int num){
		numNotifications = num;
	}
	
	public static final void resetNotificationsCounter()
	{
		numNotifications = 0;
	}
	
	public static final int getNotificationsCount()
	{
		return numNotifications;
	}
}
