// Stand-in for the Box SDK's BoxApiShare.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsShare;

/**
 * Makes the request that resolves a shared link.
 */
public class BoxApiShare {

	private final BoxSession session;

	public BoxApiShare(BoxSession session) {
		this.session = session;
	}

	public BoxRequestsShare.GetSharedLink getSharedLinkRequest(String sharedLink) {
		return new BoxRequestsShare.GetSharedLink(sharedLink, session);
	}
}
