/*
 * Declares element access, plain and immediate, fetching all elements with an optional callback,
 * and a loading flag.
 */
package com.jgoodies.binding.extras;

import com.jgoodies.binding.extras.callback.AsyncCallback;

public interface Fetchable<T> {
    T getElementAt(int index);

    T getElementAtImmediate(int index);

    void fetchAll();

    void fetchAll(AsyncCallback callback);

    void fetchAllImmediate();

    boolean isLoading();
}
