/*
 * Checks how crash log entries become an error tracking request: one ErrorItem per entry, in the
 * given order. Each item carries the entry's time, the throwable's message, and its stack trace as
 * a list of lines.
 */
package nautilus.framework.mobile.android.core.crashlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nautilus.framework.mobile.android.core.crashlog.servicebean.ErrorItem;
import nautilus.framework.mobile.android.core.crashlog.servicebean.ErrorTrackingRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashLogUtilTest {

    @Test
    public void turnsEntriesIntoErrorTrackingRequest() {
        Throwable withCause = new IllegalStateException("outer", new NullPointerException("inner"));
        ErrorTrackingRequest request = CrashLogUtil.makeErrorTrackingRequest(Arrays.asList(
                new CrashLogEntry(new Date(1000), withCause),
                new CrashLogEntry(new Date(2000), new RuntimeException())));

        List<ErrorItem> items = request.getError();
        assertEquals(2, items.size());
        assertEquals(new Date(1000), items.get(0).getTime());
        assertEquals("outer", items.get(0).getMessage());
        List<String> callstack = items.get(0).getCallstack();
        // The first callstack line is the class name and message, in the form Throwable.toString
        // prints them; the cause appears further down as a Caused by line.
        assertEquals("java.lang.IllegalStateException: outer", callstack.get(0));
        assertTrue(callstack.contains("Caused by: java.lang.NullPointerException: inner"));
        assertEquals(new Date(2000), items.get(1).getTime());
        // A RuntimeException built without a message gives a null message, not an empty string.
        assertNull(items.get(1).getMessage());
    }
}
