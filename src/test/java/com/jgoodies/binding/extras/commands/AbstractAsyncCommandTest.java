/*
 * Exercises AbstractAsyncCommand through EchoCommand. execute(callback) runs onExecute, then
 * afterExecute, then the caller's onSuccess. A failure from either step reaches onFailure instead.
 * execute() without a callback throws a failure as a RuntimeException with it as cause. Named
 * values merge, and getValues returns a copy.
 */
package com.jgoodies.binding.extras.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.jgoodies.binding.extras.callback.AsyncCallback;
import com.jgoodies.binding.extras.callback.RecordingCallback;

public class AbstractAsyncCommandTest {

    /** Answers its "input" value, or fails with its "failure" value; logs each step. */
    private static class EchoCommand extends AbstractAsyncCommand {
        /**
         * The steps in order. The callback at 714 appends to this list too, so the order of all
         * three steps can be checked.
         */
        final List<String> log = new ArrayList<String>();
        /**
         * When set, afterExecute throws it, even after a successful onExecute.
         */
        RuntimeException afterFailure;

        protected void onExecute(AsyncCallback callback) {
            log.add("onExecute");
            // A non-null "failure" value wins over "input"; putting null back for it returns to
            // success.
            if (getValue("failure") != null) {
                callback.onFailure((Throwable) getValue("failure"));
            } else {
                callback.onSuccess(getValue("input"));
            }
        }

        protected void afterExecute() {
            log.add("afterExecute");
            if (afterFailure != null) {
                throw afterFailure;
            }
        }
    }

    @Test
    public void executeRunsOnExecuteThenAfterExecuteThenTheCallersOnSuccess() {
        final EchoCommand command = new EchoCommand();
        command.putValue("input", "hello");
        final RecordingCallback callback = new RecordingCallback() {
            public void onSuccess(Object result) {
                command.log.add("onSuccess");
                super.onSuccess(result);
            }
        };
        command.execute(callback);
        // afterExecute runs before the caller's onSuccess, not after it.
        assertEquals(Arrays.asList("onExecute", "afterExecute", "onSuccess"), command.log);
        assertEquals(Arrays.asList("hello"), callback.results);
    }

    @Test
    public void failuresOfOnExecuteAndAfterExecuteReachOnFailure() {
        EchoCommand command = new EchoCommand();
        Exception reported = new Exception("reported");
        command.putValue("failure", reported);
        RecordingCallback callback = new RecordingCallback();
        command.execute(callback);

        // In the second run onExecute succeeds but afterExecute throws, so onFailure gets that
        // exception and the result "null" is never delivered.
        command.putValue("failure", null);
        command.afterFailure = new IllegalStateException("after");
        command.execute(callback);

        // Both failures arrive in the order of the runs, and results stays empty.
        assertEquals(Arrays.asList(reported, command.afterFailure), callback.failures);
        assertEquals(0, callback.results.size());
    }

    @Test
    public void executeWithoutCallbackThrowsOnFailure() {
        EchoCommand command = new EchoCommand();
        Exception reported = new Exception("reported");
        command.putValue("failure", reported);
        try {
            command.execute();
            fail();
        } catch (RuntimeException e) {
            // The cause is the reported exception itself.
            assertSame(reported, e.getCause());
        }
    }

    @Test
    public void valuesMergeAndAreCopiedOut() {
        EchoCommand command = new EchoCommand();
        command.putValue("a", 1);
        command.putValue("b", 2);
        Map<String, Object> more = new HashMap<String, Object>();
        more.put("b", 3);
        more.put("c", 4);
        // putValues overwrites b (2 becomes 3), adds c and keeps a, giving three entries.
        command.putValues(more);

        Map<String, Object> copy = command.getValues();
        // Writing to the returned map leaves the command's own a at 1.
        copy.put("a", 9);
        assertEquals(Integer.valueOf(1), command.getValue("a"));
        assertEquals(Integer.valueOf(3), command.<Integer>getValueAs("b"));
        assertEquals(3, copy.size());
        // A missing key gives null rather than throwing.
        assertNull(command.getValue("missing"));
    }
}
