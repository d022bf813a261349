// Stand-in for the Box SDK's BoxAuthentication.
package com.box.androidsdk.content.auth;

/**
 * Only the listener a session reports sign-in events to, and the info object those events carry.
 */
public class BoxAuthentication {

	public interface AuthListener {
		void onRefreshed(BoxAuthenticationInfo info);

		void onAuthCreated(BoxAuthenticationInfo info);

		void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

		void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
	}

	/**
	 * The signed-in user of a session.
	 */
	public static class BoxAuthenticationInfo {
		private final com.box.androidsdk.content.models.BoxUser user;

		public BoxAuthenticationInfo(com.box.androidsdk.content.models.BoxUser user) {
			this.user = user;
		}

		public com.box.androidsdk.content.models.BoxUser getUser() {
			return user;
		}
	}
}
