package com.jgoodies.binding.extras.callback;

import java.util.ArrayList;

/**
 * Class which contains the result of all remote callback before {@link MultiAsyncCallback} returns
 * 
 */
public class MultiResult {

	/**
	 * callbacks and informations grow in creation order. results and errors are padded to the same
	 * indexes as calls finish.
	 */
	private ArrayList<AsyncCallback> callbacks = new ArrayList<AsyncCallback>();
	private ArrayList<Object> informations = new ArrayList<Object>();
	private ArrayList<Object> results = new ArrayList<Object>();
	private ArrayList<Object> errors = new ArrayList<Object>();
	private Throwable lastCaught;

	void addCallback(AsyncCallback callback, Object info) {
		callbacks.add(callback);
		informations.add(info);
	}

	/**
	 * Finalize a {@link AsyncCallback} indicating that they finish our give result back
	 * 
	 * @param callback finalizing callback
	 * @param result result of a {@link AsyncCallback}
	 * @param caught exception caused by the {@link AsyncCallback}
	 */
	void finish(AsyncCallback callback, Object result, Throwable caught) {
		// Found by equals; a callback that was never added is ignored.
		int index = callbacks.indexOf(callback);
		if (index != -1) {
			// Fill the with null object
			int size = results.size();
			// Pads with nulls so that set(index) is valid. Example: size 0 and index 2 adds three
			// entries (0..2). If index < size, nothing is added.
			for ( int i = 0; i < index - size + 1; i++ ) { // +1 because index startat 0
				results.add(null);
				errors.add(null);
			}
			results.set(index, result);
			errors.set(index, caught);
			if (caught != null) {
				// Only the latest failure is kept here; earlier ones remain in errors.
				lastCaught = caught;
			}
		} // if
	}

	/**
	 * Retrieve the last exception thrown by a server callback
	 * 
	 * @return last {@link Throwable}
	 */
	public Throwable getLastCaught() {
		return lastCaught;
	}

	/**
	 * True if any of the pending callback throw an {@link Exception}
	 * 
	 * @return true if any operation failed
	 */
	public boolean isError() {
		return lastCaught != null;
	}

	/**
	 * These getters return the live lists, not copies.
	 */
	public ArrayList<AsyncCallback> getCallbacks() {
		return callbacks;
	}

	public ArrayList<Object> getInformations() {
		return informations;
	}

	public ArrayList<Object> getResults() {
		return results;
	}

	public ArrayList<Object> getErrors() {
		return errors;
	}

}
