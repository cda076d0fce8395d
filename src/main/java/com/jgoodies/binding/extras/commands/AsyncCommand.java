package com.jgoodies.binding.extras.commands;

import com.jgoodies.binding.extras.callback.AsyncCallback;

import java.util.Map;

/**
 * <p>Defines the interface for objects that can perfrom an action in async way, supported also with callbacks internal to the command</p>
 * 
 * <p>One of the new feature is the execution of a method of a command pasing an {@link AsyncCallback} that receive success or failure of the remote procedure call</p>
 */
public interface AsyncCommand {

	/**
	 * Set the value for the specified key
	 * 
	 * @param key that identify the value
	 * @param value of the command
	 */
	public void putValue(String key, Object value);

	/**
	 * Set the values for the current command
	 * 
	 * @param values map that contains the needed values to perform the command
	 */
	public void putValues(Map<String, Object> values);

	/**
	 * Get the current value for the specified key
	 * 
	 * @param key of the values
	 * @return an {@link Object}
	 */
	public Object getValue(String key);

	/**
	 * Get all values needed to perfrom the command, does not returns an original map reference, is a copy for immutability.
	 * 
	 * @return a {@link Map}
	 */
	public Map<String, Object> getValues();

	/**
	 * Perform the command, all internal operation will be called internally.
	 * 
	 * @param callback to execute at the end of the entire command
	 */
	public void execute(AsyncCallback callback);

}
