package dc;

import com.dratazo.sdk.core.publications.PSCPublicationModel;
import com.dratazo.sdk.external.PSCPublication;

/** Knows the publication on screen and the server details of a publication. */
public final class PublicationManager {
    private static final PublicationManager INSTANCE = new PublicationManager();

    /** The publication on screen, or null. */
    public volatile PSCPublication current;

    private PublicationManager() {
    }

    public static PublicationManager instance() {
        return INSTANCE;
    }

    public PSCPublicationModel modelFor(PSCPublication publication) {
        return publication == null ? null : new PSCPublicationModel(publication);
    }
}
