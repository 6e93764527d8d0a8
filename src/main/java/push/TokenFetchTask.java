/*
 * Asks FirebaseInstanceId for the instance token of the given app and, when task.m() holds and the
 * result is non-null, saves sender id, app id and token in PrefsStore before handing the token to
 * the deferred object that register attached TokenCallback to.
 */
package push;

import util.PrefsStore;

import com.google.firebase.iid.FirebaseInstanceId;

import b9.m_2;

import v6.i_2;

public final class TokenFetchTask implements Runnable
{
    public final p8.c_2 firebaseApp;
    public final String senderId;
    public final String appId;
    public final aj.b_2 callback;

    public TokenFetchTask(p8.c_2 firebaseApp, String senderId, String appId, bj.d_2 deferredToken)
    {
        this.firebaseApp = firebaseApp;
        this.senderId = senderId;
        this.appId = appId;
        // Stored as aj.b_2 but cast back to bj.d_2 in run, so it must be the bj.d_2 passed in.
        this.callback = deferredToken;
    }

    @Override
    public final void run()
    {
        FirebaseInstanceId.getInstance(this.firebaseApp).f().c(new v6.d_2<m_2>() {
            @Override
            public final void c(final i_2<m_2> task) {
                // When task.m() is false or the result is null, nothing is saved and no token
                // reaches the deferred object.
                if (task.m()) {
                    final m_2 result = task.i();
                    if (result != null) {
                        final String token = result.a();
                        PrefsStore.put("kPSCGCMSenderId", senderId);
                        PrefsStore.put("kPSCGCMAppId", appId);
                        PrefsStore.put("kPSCGCMDeviceToken", token);
                        ((bj.d_2) callback).h(token);
                    }
                }
            }
        });
    }
}
