package com.jgoodies.binding.extras.callback;

/**
 * {@link EmptyAsyncCallback} is an implementation of {@link AsyncCallback} that do nothing.
 * Can be useful for {@link AsyncCallback} of {@link AsyncCallback} if you decide to ignore it.
 */
public class EmptyAsyncCallback implements AsyncCallback {

	/**
	 * Results and failures are both dropped, so a failure passed here goes unreported.
	 */
	@Override
	public void onSuccess(Object result) {
		// do nothing
	}

	@Override
	public void onFailure(Throwable caught) {
		// do nothing
	}

}
