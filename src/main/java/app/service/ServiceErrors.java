/*
 * Defines an exception for an unavailable service whose statusCode is parsed from text: "503"
 * gives 503, and "abc" or null gives 0.
 */
package app.service;

public interface ServiceErrors {
    final class ServiceUnavailableException extends Exception {
        public final int statusCode;
        public ServiceUnavailableException(String statusCode) {
            super("Service Unavailable");
            int code = 0;
            try {
                code = Integer.parseInt(statusCode);
            } catch (NumberFormatException e) {
                // a non-numeric status leaves the code at 0
            }
            this.statusCode = code;
        }
    }
}
