package com.jgoodies.binding.extras.commands;

import com.jgoodies.binding.extras.callback.AsyncCallback;
import com.jgoodies.binding.extras.callback.SafeAsyncCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * AbstractCommand is the default implementation of {@link AsyncCommand} interface, it's already
 * implemented the reusable functions and stores command local properties and the command
 * executable.
 */
public abstract class AbstractAsyncCommand implements AsyncCommand {

	/**
	 * All optional command value
	 */
	private HashMap<String, Object> values = new HashMap<String, Object>();

	@Override
	public void putValue(String key, Object value) {
		values.put(key, value);

	}

	@Override
	public Object getValue(String key) {
		return values.get(key);
	}

	/**
	 * Get the value associated to the "key", the value is automatically casted to the T instance
	 * 
	 * @return specific key if handled by the command
	 * @throws ClassCastException expected cast exception if the value associated by "key" is not
	 * the expected object
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValueAs(String key) {
		// Unchecked cast: a wrong type fails at the caller's assignment, not here. A missing key
		// gives null.
		return (T)values.get(key);
	}

	@Override
	public Map<String, Object> getValues() {
		// A copy, so changes to the returned map do not reach the command.
		return new HashMap<String, Object>(values);
	}

	@Override
	public void putValues(Map<String, Object> values) {
		// Merges: existing keys are overwritten and other keys are kept.
		this.values.putAll(values);
	}

	/**
	 * Execute the Command (set data and exec), every exception will be redirected to a {@link RuntimeException}
	 */
	public final void execute() {
		// Without a callback, a failure becomes a RuntimeException thrown from onFailure, on
		// whatever thread reports it.
		execute(new AsyncCallback() {

			@Override
			public void onSuccess(Object result) {
				// nothing do to
			}

			@Override
			public void onFailure(Throwable caught) {
				throw new RuntimeException("Error executing command " + AbstractAsyncCommand.this.getClass().getName(), caught);
			}
		});
	}

	/**
	 * Execute the command and redirect every Exception to the callback
	 * 
	 * @param callback to use to output values or extract exception from this method
	 */
	@Override
	public final void execute(AsyncCallback callback) {
		// wrap in a try-catch block the callback
		// taking advantages of the feature that internally onExecute manage
		// asyncronus operation
		onExecute(new SafeAsyncCallback(callback) {

			@Override
			protected void safeOnSuccess(Object result) {
				// afterExecute runs before the caller's onSuccess. An exception from either is
				// caught by SafeAsyncCallback and sent to callback.onFailure.
				afterExecute();
				callback.onSuccess(result);
			}
		});
	}

	/**
	 * Method to implement in child class, like put values to the form, get data.. or some other
	 * operation on the UI.
	 * Notes: reach the methods {@link AsyncCallback#onSuccess(Object)} or {@link AsyncCallback#onFailure(Throwable)} of the passed {@link AsyncCallback} as parameter
	 * 
	 * @param callback the callback to use to output values or extract exceptions from the command
	 */
	protected abstract void onExecute(AsyncCallback callback);

	/**
	 * Simply perform an action afted the callback success
	 */
	protected void afterExecute() {
		// default implementation do nothing
	}

}
