/*
 * Declares the ten counters that both a single dashboard row and the summed dashboard expose.
 */
package com.syreno.nextinit.model;

public interface NXTDashboardModel {
	
	public int getAccessesDesktop();
	public int getAccessesMobile();
	public int getAccessesAndroid();
	public int getAccessesiOS();
	public int getIdeasCreated();
	public int getIdeasImplemented();
	public int getInvestments();
	public int getIdeaVisits();
	public int getComments();
	public int getActiveUsers();
}
