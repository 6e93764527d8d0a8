/*
 * Completes the SNS platform-endpoint creation that TokenCallback starts: on success it saves
 * result.h under kPSCApplicationEndPoint and the application ARN under kPSCApplicationArn, then
 * has the registrar subscribe every channel.
 */
package push;

import util.PrefsStore;

import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;

import java.io.Serializable;

import config.ConfigHolder;

public final class CreateEndpointHandler implements AsyncHandler<CreatePlatformEndpointRequest, CreatePlatformEndpointResult>
{
    public final PushRegistrar registrar;
    public final String applicationArn;

    public CreateEndpointHandler(PushRegistrar registrar, String applicationArn)
    {
        this.registrar = registrar;
        this.applicationArn = applicationArn;
    }

    @Override
    public final void a()
    {
        ConfigHolder.getInstance().getClass();
    }

    @Override
    public final void b(AmazonWebServiceRequest request, Serializable serializable)
    {
        CreatePlatformEndpointResult result = (CreatePlatformEndpointResult)serializable;
        ConfigHolder.getInstance().getClass();

        // Both keys must be saved before subscribing, because subscribeChannel returns early while
        // kPSCApplicationEndPoint is absent, and TokenCallback creates no new endpoint once either
        // key exists.
        PrefsStore.put("kPSCApplicationEndPoint", result.h);
        PrefsStore.put("kPSCApplicationArn", this.applicationArn);

        this.registrar.subscribeAllChannels();
    }
}
