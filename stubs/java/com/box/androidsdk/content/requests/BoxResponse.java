// Stand-in for the Box SDK's BoxResponse.
package com.box.androidsdk.content.requests;

/**
 * The result of a finished BoxFutureTask, either a result or the exception that ended it.
 */
public class BoxResponse<E> {

	private final E result;
	private final Exception exception;

	public BoxResponse(E result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccess() {
		return exception == null;
	}

	public E getResult() {
		return result;
	}

	public Exception getException() {
		return exception;
	}
}
