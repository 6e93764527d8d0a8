// Stand-in for the SNS Subscribe result: h = subscription ARN.
package com.amazonaws.services.sns.model;

import java.io.Serializable;

public class SubscribeResult implements Serializable {
    public String h;
}
