// Stand-in for the Cognito credentials provider; the SNS stand-in needs no credentials.
package com.amazonaws.auth;

import android.content.Context;

public class CognitoCachingCredentialsProvider {
    public final Context context;

    public CognitoCachingCredentialsProvider(Context context) {
        this.context = context;
    }
}
