// Stand-in for the SNS Unsubscribe request: i = subscription ARN.
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonWebServiceRequest;

public class UnsubscribeRequest extends AmazonWebServiceRequest {
    public String i;
}
