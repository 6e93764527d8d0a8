/*
 * Turns a PSCException into a user-facing message string. Known exception types map to fixed
 * string resources. Other types are checked for a wrapped UnknownHostException, which is shown as
 * a lost connection. When none of these apply, the wrapped exception's own message is used, and
 * failing that a generic unknown-error string.
 */
package app.launch;

import com.dratazo.puZIBrbnb.R;
import com.dratazo.sdk.external.PSCException;
import com.dratazo.sdk.external.PSCHelper;

import java.net.UnknownHostException;

public final class ErrorMessages {
  public static String getErrorMessage(PSCException exception) {
    String message = null;

    if (exception != null) {
      // A null exception skips the switch and falls through to the generic unknown-error text.
      switch (exception.getType()) {
        case ChannelIsNull:
          message = PSCHelper.RESOURCE().getString(R.string.error_message_channel_is_null);
          break;
        case FilesCorrupted:
          message = PSCHelper.RESOURCE().getString(R.string.error_message_files_corrupted);
          break;
        case InvalidUserOrBadPassword:
          message = PSCHelper.RESOURCE().getString(R.string.error_message_invalid_user_password);
          break;
        case NoFolders:
          message = PSCHelper.RESOURCE().getString(R.string.error_message_no_folders);
          break;
        case NoInternetConnection:
          message = PSCHelper.RESOURCE().getString(R.string.error_message_no_connection);
          break;
        case NoLoggedUser:
          message = PSCHelper.RESOURCE().getString(R.string.error_message_no_logged_user);
          break;
        case NotAllowed:
          message = PSCHelper.RESOURCE().getString(R.string.error_message_not_allowed);
          break;
        case PublicationsIsNull:
          message = PSCHelper.RESOURCE().getString(R.string.error_message_publications_is_null);
          break;
        case WebServiceFailed:
          message = PSCHelper.RESOURCE().getString(R.string.error_message_ws_failed);
          break;
        case UnableToCreateProjectData:
          message = PSCHelper.RESOURCE().getString(R.string.error_message_unable_to_create_data_project);
          break;
        case UnableToCreateFiles:
          message = PSCHelper.RESOURCE().getString(R.string.error_message_unable_to_create_files);
          break;
        // Types without their own case end up here; apart from the host-lookup check below, they
        // leave message null for the fallback step.
        default:
          if (exception.getException() != null && exception.getException()
          instanceof UnknownHostException) {
            message = PSCHelper.RESOURCE().getString(R.string.error_message_no_connection);
          }

          break;
        // This label appears after default, but Java matches case labels regardless of their
        // position, so CanceledByUser still gets its own string.
        case CanceledByUser:
          message = PSCHelper.RESOURCE().getString(R.string.error_message_canceled_by_user);
      }
    }

    String result = message;

    // The fallback order is the mapped resource, then the wrapped exception's message, then the
    // unknown-error resource, so the result is never null.
    if (message == null) {
      String fallback;

      if (exception != null && exception.getException() != null && exception.getException()
              .getMessage() != null) {
        fallback = exception.getException().getMessage();
      } else {
        fallback = null;
      }

      result = fallback;

      if (fallback == null) {
        result = PSCHelper.RESOURCE().getString(R.string.error_message_unknown);
      }
    }

    return result;
  }
}
