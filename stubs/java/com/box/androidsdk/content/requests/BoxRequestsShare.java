// Stand-in for the Box SDK's BoxRequestsShare.
package com.box.androidsdk.content.requests;

import android.net.Uri;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;

import java.util.concurrent.Callable;

/**
 * Resolving a shared link gives the item named by the link's last path segment; there is no Box
 * server to ask.
 */
public class BoxRequestsShare {

	public static class GetSharedLink {
		private final String sharedLink;
		private final BoxSession session;

		public GetSharedLink(String sharedLink, BoxSession session) {
			this.sharedLink = sharedLink;
			this.session = session;
		}

		/**
		 * The task fails when the session has no signed-in user or the link names no item.
		 */
		public BoxFutureTask<BoxItem> toTask() {
			return new BoxFutureTask<BoxItem>(new Callable<BoxItem>() {
				@Override
				public BoxItem call() throws Exception {
					if (session.getUser() == null)
						throw new IllegalStateException("Not signed in to Box");
					final String id = Uri.parse(sharedLink).getLastPathSegment();
					if (id == null)
						throw new IllegalArgumentException("Not a shared link: " + sharedLink);
					return new BoxItem(id);
				}
			});
		}
	}
}
