package com.jgoodies.binding.extras.callback;

/**
 * Callback to interact with the server in async way
 * If something happen, the server eventually will invoke {@link #onFailure(Throwable)} method
 * 
 * @param <T> type of the callback 
 */
public interface AsyncCallback<T> {

	/**
	 * Called when a server method completes successfully.
	 * 
	 * @param result the return value of the remote produced call
	 */
	void onSuccess(T result);

	/**
	 * Called when an exception occurs
	 * 
	 * @param caught failure encountered while executing a remote procedure call
	 */
	void onFailure(Throwable caught);

}
