// Stand-in for the Box SDK's BoxSession.
package com.box.androidsdk.content.models;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;

import java.util.concurrent.Callable;

/**
 * There is no Box account behind it. authenticate() signs in at once (completing on the main
 * thread, after the caller has registered its listeners) and logout() signs out at once; the auth
 * listener is told of both.
 */
public class BoxSession {

	final Context context;
	private volatile BoxUser user;
	private BoxAuthentication.AuthListener authListener;
	private boolean boxAppAuthentication = true;

	public BoxSession(Context context) {
		this.context = context;
	}

	public BoxUser getUser() {
		return user;
	}

	void setUser(BoxUser user) {
		this.user = user;
	}

	public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
		this.authListener = listener;
	}

	/**
	 * Whether signing in may go through the Box app; there is no Box app here, so it only
	 * records the choice.
	 */
	public void setEnableBoxAppAuthentication(boolean enabled) {
		this.boxAppAuthentication = enabled;
	}

	public BoxFutureTask<BoxSession> authenticate() {
		final BoxFutureTask<BoxSession> task = new BoxFutureTask<BoxSession>(new Callable<BoxSession>() {
			@Override
			public BoxSession call() {
				user = new BoxUser();
				if (authListener != null)
					authListener.onAuthCreated(new BoxAuthentication.BoxAuthenticationInfo(user));
				return BoxSession.this;
			}
		});
		new Handler(Looper.getMainLooper()).post(task);
		return task;
	}

	public BoxFutureTask<BoxSession> logout() {
		final BoxFutureTask<BoxSession> task = new BoxFutureTask<BoxSession>(new Callable<BoxSession>() {
			@Override
			public BoxSession call() {
				final BoxUser old = user;
				user = null;
				if (authListener != null)
					authListener.onLoggedOut(new BoxAuthentication.BoxAuthenticationInfo(old), null);
				return BoxSession.this;
			}
		});
		task.run();
		return task;
	}
}
