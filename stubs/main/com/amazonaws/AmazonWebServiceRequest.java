// Stand-in for the AWS SDK's base request class.
package com.amazonaws;

public abstract class AmazonWebServiceRequest {
}
