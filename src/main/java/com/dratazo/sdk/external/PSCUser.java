/*
 * Holds a signed-in user's id and email. synchronize fetches the user's record again on a
 * background thread, replaces the email and reports the outcome to the callback on that thread.
 */
package com.dratazo.sdk.external;

import org.json.JSONException;
import org.json.JSONObject;

import util.TaskRunner;
import viewercore.ViewerExtension;

/** A user signed in on the content server. */
public class PSCUser {

    /** Told how a sign-in or sign-out ended. */
    public abstract static class PSCUserCallback {
        public abstract void onComplete(PSCUser user);

        public abstract void onError(PSCException exception);
    }

    /** Told how a user synchronization ended. */
    public abstract static class PSCUserSynchronizeCallback {
        public abstract void onComplete();

        public abstract void onError(PSCException exception);
    }

    private final String id;
    /**
     * Volatile because synchronize writes it from a background thread.
     */
    private volatile String email;

    public PSCUser(JSONObject json) {
        id = json.optString("id");
        email = json.optString("email", null);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    /** Fetches the user's record again, in the background. */
    public void synchronize(final PSCUserSynchronizeCallback callback, boolean notify) {
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // A record without an email sets it to null. The callback is called without a
                    // null check, so it must be given.
                    email = new JSONObject(ViewerExtension.fetchText("/users/" + id + ".json")).optString("email", null);
                    callback.onComplete();
                } catch (JSONException e) {
                    callback.onError(new PSCException(PSCException.PSCExceptionType.WebServiceFailed, e));
                } catch (PSCException e) {
                    callback.onError(e);
                }
            }
        });
    }
}
