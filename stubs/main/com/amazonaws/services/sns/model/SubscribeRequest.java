// Stand-in for the SNS Subscribe request: i = topic ARN, j = protocol, k = endpoint.
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonWebServiceRequest;

public class SubscribeRequest extends AmazonWebServiceRequest {
    public String i;
    public String j;
    public String k;
}
