package com.amazonaws.services.sns.model;

import java.io.Serializable;

/** Stands in for the SNS CreatePlatformEndpoint result: h = endpoint ARN. */
public class CreatePlatformEndpointResult implements Serializable {
    public String h;
}
