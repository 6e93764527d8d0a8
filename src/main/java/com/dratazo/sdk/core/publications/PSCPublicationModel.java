package com.dratazo.sdk.core.publications;

import com.dratazo.sdk.external.PSCPublication;

/** The server details of a publication. */
public class PSCPublicationModel {
    private final PSCPublication publication;

    public PSCPublicationModel(PSCPublication publication) {
        this.publication = publication;
    }

    /** The token the server gave for the publication's protected data, or null. */
    public String getAuthToken() {
        return publication.getAuthToken();
    }
}
