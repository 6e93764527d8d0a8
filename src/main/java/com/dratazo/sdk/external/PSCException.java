/*
 * Pairs an error kind with its optional cause. The message is the kind's name, followed by ": "
 * and the cause's message when a cause is given.
 */
package com.dratazo.sdk.external;

/** An error of the viewer SDK: its kind and the exception that caused it, if any. */
public class PSCException extends Exception {

    public enum PSCExceptionType {
        ChannelIsNull, FilesCorrupted, InvalidUserOrBadPassword, NoFolders, NoInternetConnection, NoLoggedUser,
        NotAllowed, PublicationsIsNull, WebServiceFailed, UnableToCreateProjectData, UnableToCreateFiles,
        CanceledByUser, Unknown
    }

    private final PSCExceptionType type;
    private final Exception exception;

    public PSCException(PSCExceptionType type, Exception exception) {
        // For example, WebServiceFailed with a cause whose message is "bad" yields
        // "WebServiceFailed: bad". Without a cause the message is just "WebServiceFailed".
        super(type + (exception != null ? ": " + exception.getMessage() : ""), exception);
        this.type = type;
        this.exception = exception;
    }

    public PSCExceptionType getType() {
        return type;
    }

    public Exception getException() {
        return exception;
    }
}
