package com.amazonaws;

/** Stands in for the AWS SDK's base request class. */
public abstract class AmazonWebServiceRequest {
}
