package com.jgoodies.binding.extras.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: records every result and failure it is told of, in order.
 */
public class RecordingCallback implements AsyncCallback<Object> {

    public final List<Object> results = new ArrayList<Object>();
    public final List<Throwable> failures = new ArrayList<Throwable>();

    public void onSuccess(Object result) {
        results.add(result);
    }

    public void onFailure(Throwable caught) {
        failures.add(caught);
    }
}
