// Stand-in for the AWS SNS async client and for the service itself: the platform endpoints and
// topic subscriptions live in this process (no network), and requests are answered with ARNs on a
// background thread, as the SNS API does.
package com.amazonaws.services.sns;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.regions.Region;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.amazonaws.services.sns.model.UnsubscribeRequest;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * No request leaves the process. Endpoints and subscriptions live in the static maps that every
 * client shares, and the credentials are stored but never used to sign a call. The SDK, unlike
 * this stub, sends signed calls to SNS.
 */
public class AmazonSNSAsyncClient {
    /** The service's endpoints: endpoint ARN to {platform application ARN, device token}. */
    public static final Map<String, String[]> endpoints = new LinkedHashMap<>();
    /** The service's subscriptions: subscription ARN to {topic ARN, endpoint ARN}. */
    public static final Map<String, String[]> subscriptions = new LinkedHashMap<>();

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final CognitoCachingCredentialsProvider credentials;
    public Region region;

    public AmazonSNSAsyncClient(CognitoCachingCredentialsProvider credentials) {
        this.credentials = credentials;
    }

    /** Sets the region (setRegion). */
    public void f(Region region) {
        this.region = region;
    }

    /** CreatePlatformEndpoint: one endpoint per application and token, made once. */
    public void l(final CreatePlatformEndpointRequest request,
            final AsyncHandler<CreatePlatformEndpointRequest, CreatePlatformEndpointResult> handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String application = request.i;
                if (!isArn(application, "app/") || request.j == null || request.j.isEmpty()) {
                    // Every failure reaches the handler through a() with no exception attached,
                    // where the SDK passes the error to the handler.
                    handler.a();
                    return;
                }
                CreatePlatformEndpointResult result = new CreatePlatformEndpointResult();
                synchronized (endpoints) {
                    for (Map.Entry<String, String[]> entry : endpoints.entrySet()) {
                        if (entry.getValue()[0].equals(application) && entry.getValue()[1].equals(request.j)) {
                            result.h = entry.getKey();
                        }
                    }
                    if (result.h == null) {
                        result.h = application.replace(":app/", ":endpoint/") + "/" + UUID.randomUUID();
                        endpoints.put(result.h, new String[] {application, request.j});
                    }
                }
                handler.b(request, result);
            }
        });
    }

    /** Subscribe: the endpoint must exist; subscribing twice gives the same ARN. */
    public void m(final SubscribeRequest request, final AsyncHandler<SubscribeRequest, SubscribeResult> handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean known;
                synchronized (endpoints) {
                    known = endpoints.containsKey(request.k);
                }
                // Only the shape of the topic ARN is checked here, so a topic that was never
                // created is accepted, while SNS itself rejects a subscription to an unknown
                // topic.
                if (!isArn(request.i, "") || !"application".equals(request.j) || !known) {
                    handler.a();
                    return;
                }
                SubscribeResult result = new SubscribeResult();
                synchronized (subscriptions) {
                    for (Map.Entry<String, String[]> entry : subscriptions.entrySet()) {
                        if (entry.getValue()[0].equals(request.i) && entry.getValue()[1].equals(request.k)) {
                            result.h = entry.getKey();
                        }
                    }
                    if (result.h == null) {
                        result.h = request.i + ":" + UUID.randomUUID();
                        subscriptions.put(result.h, new String[] {request.i, request.k});
                    }
                }
                handler.b(request, result);
            }
        });
    }

    /** Unsubscribe: an unknown subscription is an error. */
    public void n(final UnsubscribeRequest request, final AsyncHandler<UnsubscribeRequest, Void> handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean removed;
                synchronized (subscriptions) {
                    removed = subscriptions.remove(request.i) != null;
                }
                if (removed) {
                    handler.b(request, null);
                } else {
                    handler.a();
                }
            }
        });
    }

    private boolean isArn(String arn, String resourcePrefix) {
        String[] parts = arn == null ? new String[0] : arn.split(":", 6);
        return parts.length == 6 && parts[0].equals("arn") && parts[2].equals("sns")
                && (region == null || parts[3].equals(region.name)) && parts[5].startsWith(resourcePrefix);
    }
}
