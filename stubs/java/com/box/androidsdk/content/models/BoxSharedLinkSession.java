// Stand-in for the Box SDK's BoxSharedLinkSession.
package com.box.androidsdk.content.models;

/**
 * A session of the same user that reaches files through a shared link.
 */
public class BoxSharedLinkSession extends BoxSession {

	private String sharedLink;

	public BoxSharedLinkSession(String sharedLink, BoxSession session) {
		super(session.context);
		setUser(session.getUser());
		this.sharedLink = sharedLink;
	}

	public void setSharedLink(String sharedLink) {
		this.sharedLink = sharedLink;
	}

	public String getSharedLink() {
		return sharedLink;
	}
}
