// Stand-in for the Box SDK's BoxFutureTask.
package com.box.androidsdk.content;

import com.box.androidsdk.content.requests.BoxResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A FutureTask whose outcome is handed to the registered OnCompletedListeners as a BoxResponse
 * once it ends with a result or a failure; a listener added after that is called at once. A
 * cancelled task tells its listeners nothing.
 */
public class BoxFutureTask<E> extends FutureTask<BoxResponse<E>> {

	public interface OnCompletedListener<E> {
		void onCompleted(BoxResponse<E> response);
	}

	private final List<OnCompletedListener<E>> listeners = new ArrayList<OnCompletedListener<E>>();
	private BoxResponse<E> response;
	private boolean ended;

	public BoxFutureTask(final Callable<E> work) {
		super(new Callable<BoxResponse<E>>() {
			@Override
			public BoxResponse<E> call() {
				try {
					return new BoxResponse<E>(work.call(), null);
				} catch (Exception e) {
					return new BoxResponse<E>(null, e);
				}
			}
		});
	}

	public BoxFutureTask<E> addOnCompletedListener(OnCompletedListener<E> listener) {
		BoxResponse<E> done;
		synchronized (listeners) {
			done = response;
			if (!ended)
				listeners.add(listener);
		}
		if (done != null)
			listener.onCompleted(done);
		return this;
	}

	@Override
	protected void done() {
		BoxResponse<E> result = null;
		if (!isCancelled()) {
			try {
				result = get();
			} catch (Exception e) {
				// not reached: the work's own exceptions are already in its BoxResponse
				result = new BoxResponse<E>(null, e);
			}
		}
		final List<OnCompletedListener<E>> toCall;
		synchronized (listeners) {
			ended = true;
			response = result;
			toCall = new ArrayList<OnCompletedListener<E>>(listeners);
			listeners.clear();
		}
		if (result != null) {
			for (OnCompletedListener<E> l : toCall)
				l.onCompleted(result);
		}
	}
}
