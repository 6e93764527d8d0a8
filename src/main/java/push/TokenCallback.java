/*
 * Receives the device token from the deferred task built in PushRegistrar.register and turns it
 * into an SNS platform endpoint, or goes straight to channel subscription when an endpoint or ARN
 * is already saved.
 */
package push;

import util.PrefsStore;

import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.sdk.external.PSCViewer;

import java.util.HashMap;

public final class TokenCallback implements aj.c_2
{
    public final PushRegistrar registrar;

    public TokenCallback(PushRegistrar registrar)
    {
        this.registrar = registrar;
    }

    @Override
    public final void a(Object o)
    {
        String token = (String) o;

        PSCChannel defaultChannel = PSCViewer.getInstance().getDefaultChannel();
        HashMap<String, String> params = PushRegistrar.getChannelParams(defaultChannel);
        // Set only when the default channel has a GCM token and senderId, since getChannelParams
        // fills it for that case alone; otherwise the token is dropped.
        String applicationArn = params.get("kPSCApplicationArn");

        if (applicationArn != null)
        {
            String appEndPoint = PrefsStore.get("kPSCApplicationEndPoint");
            String appArn = PrefsStore.get("kPSCApplicationArn");

            // Creation needs both saved values absent, as after unsubscribeAll; if only one is
            // present, subscribeAllChannels runs and still needs the saved endpoint.
            if (appEndPoint == null && appArn == null)
            {
                CreatePlatformEndpointRequest request = new CreatePlatformEndpointRequest();
                request.j = token;
                request.i = applicationArn;

                if (this.registrar.snsClient != null)
                {
                    this.registrar.snsClient.l(request, new CreateEndpointHandler(this.registrar, applicationArn));
                }
            }
            else
            {
                this.registrar.subscribeAllChannels();
            }
        }
    }
}
