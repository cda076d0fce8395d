package com.jgoodies.binding.extras.callback;

/**
 * Call a callback in a safe way. You can use safeOnSuccess to handle the response and any
 * exception will be handled by the callback onFailure(Throwable t)
 */
public abstract class SafeAsyncCallback<T> implements AsyncCallback<T> {

	private AsyncCallback<T> callback;

	public SafeAsyncCallback(AsyncCallback<T> callback) {
		// Checked only when assertions are enabled.
		assert callback != null : "SafeAsyncCallback: callback must be not null";
		this.callback = callback;
	}

	@Override
	public final void onSuccess(T result) {
		try {
			safeOnSuccess(result);
		} catch (Exception e) {
			callback.onFailure(e);
		}
	}

	/**
	 * Same as {@link AsyncCallback#onSuccess(Object)} but if an exception is catched then will be pushed into {@link #onFailure(Throwable)} of
	 * the callback
	 * 
	 * @param result result of callback
	 */
	protected abstract void safeOnSuccess(T result);

	@Override
	public final void onFailure(Throwable caught) {
		// Failures pass straight to the wrapped callback.
		callback.onFailure(caught);
	}

}
