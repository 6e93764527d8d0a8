package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonWebServiceRequest;

/** Stands in for the SNS CreatePlatformEndpoint request: i = platform application ARN, j = device token. */
public class CreatePlatformEndpointRequest extends AmazonWebServiceRequest {
    public String i;
    public String j;
}
