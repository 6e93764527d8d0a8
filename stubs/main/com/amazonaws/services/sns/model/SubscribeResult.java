package com.amazonaws.services.sns.model;

import java.io.Serializable;

/** Stands in for the SNS Subscribe result: h = subscription ARN. */
public class SubscribeResult implements Serializable {
    public String h;
}
