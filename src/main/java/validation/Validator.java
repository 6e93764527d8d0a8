package validation;

import com.dratazo.puZIBrbnb.R;
import com.dratazo.sdk.external.PSCHelper;

/** Whether app links are set up (the app has a link scheme). */
public final class Validator {
    private Validator() {
    }

    public static boolean isAvailable() {
        String scheme = PSCHelper.RESOURCE().getString(R.string.branch_scheme);
        return scheme != null && !scheme.isEmpty();
    }
}
