package com.jgoodies.binding.extras.callback;

/**
 * When you need to invoke some method in sequence or in parallel use the this allows you to
 * invoke a final {@link AsyncCallback} only when all working callbacks will return or get an exception.
 * The {@link AsyncCallback} is invoked by this class when pending calls returned, and the final resuslt is a {@link MultiResult} object that
 * contains the result of all invoked callbacks.
 */
public class MultiAsyncCallback implements AsyncCallback {

	private MultiResult result = new MultiResult();

	private AsyncCallback callback;
	/**
	 * Callbacks created but not yet finished. The final callback runs when this falls back to
	 * zero.
	 */
	private int workingCount = 0;

	public MultiAsyncCallback(AsyncCallback callback) {
		this.callback = callback;
	}

	/**
	 * Create an empty {@link AsyncCallback} that can be used when invoking remote methods, now you
	 * can invoke it, and when it returns you should "put" it's result in {@link #onSuccess(Object)} or {@link #onFailure(Throwable)}.
	 * The parameter info is an object that will be returned in the {@link MultiResult} to specify more informations about the callback.
	 * 
	 * @param info arbitrary info to pass to {@link MultiResult}
	 * 
	 * @return an {@link AsyncCallback}
	 */
	public AsyncCallback createCallback(Object info) {
		// A fresh EmptyAsyncCallback each time, so every slot gets its own key in MultiResult.
		return createCallback(new EmptyAsyncCallback(), info);
	}

	/**
	 * Create an {@link AsyncCallback} that internally calls the provided callback after the result is correctly connected to {@link MultiResult}.
	 * The parameter info is an object that will be returned in the {@link MultiResult} to specify more informations about the callback.
	 * 
	 * @param callback is the callback that should be executed before the MultiAsyncCallback finish async call
	 * @param info is an arbitrary info to pass to {@link MultiResult}
	 * 
	 * @return an {@link AsyncCallback}
	 */
	public AsyncCallback createCallback(AsyncCallback callback, Object info) {
		DelegateCallback delegateCallback = new DelegateCallback(callback);
		// The inner callback, not the delegate, is the key that MultiResult.finish looks up later.
		result.addCallback(callback, info);
		// Create every callback before starting calls that may complete at once. Otherwise the
		// count can reach zero early and the final callback fires too soon. If none are created,
		// it never fires.
		workingCount++;
		return delegateCallback;
	}

	/**
	 * Check if all optional operations are performed, if so then finish the execution
	 */
	private void tryFinish() {
		if (workingCount == 0) {
			if (!result.isError()) {
				onSuccess(result);
			} else {
				// Any failure fails the whole group with the last caught exception. The other
				// results stay in the MultiResult.
				onFailure(result.getLastCaught());
			} // if
		} // if
	}

	@Override
	public void onSuccess(Object result) {
		callback.onSuccess(result);
	}

	@Override
	public void onFailure(Throwable caught) {
		this.callback.onFailure(caught);
	}

	/**
	 * Class that is used to intercept communication of the single callback
	 */
	private class DelegateCallback implements AsyncCallback {

		private AsyncCallback callback;

		public DelegateCallback(AsyncCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onSuccess(Object result) {
			// Records the result under the wrapped callback's key, hands it on, then counts down.
			MultiAsyncCallback.this.result.finish(callback, result, null);
			callback.onSuccess(result);
			workingCount--;
			tryFinish();
		}

		@Override
		public void onFailure(Throwable caught) {
			MultiAsyncCallback.this.result.finish(callback, null, caught);
			callback.onFailure(caught);
			workingCount--;
			tryFinish();
		}

	}

}
