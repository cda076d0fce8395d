/*
 * Checks MultiAsyncCallback, which hands out one callback per createCallback and gives each result
 * to that callback's optional inner callback. It tells its final callback only once every
 * handed-out callback has finished. That report holds the results, information values and errors
 * in creation order, or gives only the last failure. Also checks that SafeAsyncCallback sends an
 * exception from safeOnSuccess to its target's onFailure.
 */
package com.jgoodies.binding.extras.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class AsyncCallbackTest {

    @Test
    public void multiCallbackReportsOnceAllFinishedWithResultsInCreationOrder() {
        RecordingCallback finalCallback = new RecordingCallback();
        MultiAsyncCallback multi = new MultiAsyncCallback(finalCallback);
        RecordingCallback inner = new RecordingCallback();
        AsyncCallback first = multi.createCallback("first");
        AsyncCallback second = multi.createCallback(inner, "second");

        // second finishes first: its inner callback gets "b" at once, while the final callback
        // waits for first.
        second.onSuccess("b");
        assertEquals(Arrays.asList("b"), inner.results);
        assertTrue(finalCallback.results.isEmpty());
        first.onSuccess("a");

        assertEquals(1, finalCallback.results.size());
        MultiResult result = (MultiResult) finalCallback.results.get(0);
        // The order is creation order, not completion order, so "a" comes before "b" although b
        // finished first.
        assertEquals(Arrays.asList("a", "b"), result.getResults());
        assertEquals(Arrays.asList("first", "second"), result.getInformations());
        // Each callback that succeeded has a null error.
        assertEquals(Arrays.asList(null, null), result.getErrors());
    }

    @Test
    public void multiCallbackFailsWithTheLastErrorWhenAnyFails() {
        RecordingCallback finalCallback = new RecordingCallback();
        MultiAsyncCallback multi = new MultiAsyncCallback(finalCallback);
        AsyncCallback first = multi.createCallback(null);
        AsyncCallback second = multi.createCallback(null);
        AsyncCallback third = multi.createCallback(null);
        Exception early = new Exception("early");
        Exception late = new Exception("late");

        // Trace: third fails, first succeeds and then second fails. The final callback gets one
        // onFailure with "late", the last failure in time rather than in creation order, and no
        // onSuccess.
        third.onFailure(early);
        first.onSuccess("a");
        second.onFailure(late);

        assertTrue(finalCallback.results.isEmpty());
        assertEquals(Arrays.asList(late), finalCallback.failures);
    }

    @Test
    public void safeCallbackSendsAnExceptionOfSafeOnSuccessToOnFailure() {
        RecordingCallback target = new RecordingCallback();
        final IllegalStateException thrown = new IllegalStateException();
        SafeAsyncCallback<Object> safe = new SafeAsyncCallback<Object>(target) {
            protected void safeOnSuccess(Object result) {
                throw thrown;
            }
        };
        // The same exception object that safeOnSuccess throws reaches onFailure.
        safe.onSuccess("x");
        assertEquals(1, target.failures.size());
        assertSame(thrown, target.failures.get(0));
    }
}
