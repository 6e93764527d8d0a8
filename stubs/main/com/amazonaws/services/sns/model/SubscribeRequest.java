package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonWebServiceRequest;

/** Stands in for the SNS Subscribe request: i = topic ARN, j = protocol, k = endpoint. */
public class SubscribeRequest extends AmazonWebServiceRequest {
    public String i;
    public String j;
    public String k;
}
