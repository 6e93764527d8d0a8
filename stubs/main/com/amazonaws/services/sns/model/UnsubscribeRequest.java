package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonWebServiceRequest;

/** Stands in for the SNS Unsubscribe request: i = subscription ARN. */
public class UnsubscribeRequest extends AmazonWebServiceRequest {
    public String i;
}
