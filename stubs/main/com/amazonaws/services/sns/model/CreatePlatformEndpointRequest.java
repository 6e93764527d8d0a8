// Stand-in for the SNS CreatePlatformEndpoint request: i = platform application ARN, j = device
// token.
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonWebServiceRequest;

public class CreatePlatformEndpointRequest extends AmazonWebServiceRequest {
    public String i;
    public String j;
}
