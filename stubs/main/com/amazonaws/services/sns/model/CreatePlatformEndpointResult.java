// Stand-in for the SNS CreatePlatformEndpoint result: h = endpoint ARN.
package com.amazonaws.services.sns.model;

import java.io.Serializable;

public class CreatePlatformEndpointResult implements Serializable {
    public String h;
}
