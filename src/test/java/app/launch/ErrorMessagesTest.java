/*
 * Checks the order in which an exception becomes a user message. A known exception type gives its
 * own text even when there is a cause. For Unknown, an UnknownHostException cause gives the
 * no-connection text, any other cause gives its own message, and no cause gives the generic text,
 * which a null exception also gets.
 */
package app.launch;

import static org.junit.Assert.assertEquals;

import com.dratazo.sdk.external.PSCException;
import com.dratazo.sdk.external.PSCException.PSCExceptionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.UnknownHostException;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {
    @Test
    public void typeWinsThenUnknownHostThenTheCauseThenUnknown() {
        assertEquals("The server could not answer.", message(PSCExceptionType.WebServiceFailed, new IOException("HTTP 500")));
        assertEquals("Cancelled.", message(PSCExceptionType.CanceledByUser, null));
        assertEquals("No internet connection.", message(PSCExceptionType.Unknown, new UnknownHostException("host")));
        assertEquals("disk full", message(PSCExceptionType.Unknown, new IOException("disk full")));
        assertEquals("Something went wrong.", message(PSCExceptionType.Unknown, null));
        assertEquals("Something went wrong.", ErrorMessages.getErrorMessage(null));
    }

    private static String message(PSCExceptionType type, Exception cause) {
        return ErrorMessages.getErrorMessage(new PSCException(type, cause));
    }
}
