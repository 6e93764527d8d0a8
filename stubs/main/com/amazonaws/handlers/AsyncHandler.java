// Stand-in for the AWS SDK's async result handler: a() on error, b(request, result) on success.
package com.amazonaws.handlers;

import com.amazonaws.AmazonWebServiceRequest;

import java.io.Serializable;

public interface AsyncHandler<REQUEST, RESULT> {
    void a();

    void b(AmazonWebServiceRequest request, Serializable result);
}
