/*
 * Abstract viewer API. It defines listener interfaces for channel sync, publication download,
 * display and reload, and user logout, plus the channel, publication, sign-in and link operations
 * a subclass implements. getInstance lazily creates one ViewerExtension under a class lock and
 * returns it as the shared viewer. setApplication forwards the application to a static method of
 * ViewerExtension.
 */
package com.dratazo.sdk.external;

import android.app.Activity;
import android.app.Application;

import viewercore.ViewerExtension;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class PSCViewer {

    public interface PSCChannelDelegate {
        void onChannelSynchronizationStart(PSCChannel channel);
        void onChannelSynchronizationFinish(PSCChannel channel);
        void onChannelSynchronizationError(PSCChannel channel, PSCException exception);
    }

    public interface PSCPublicationDelegate {
        void onPublicationDownloadStart(PSCPublication publication);
        void onPublicationDownloadProgress(PSCPublication publication);
        void onPublicationDownloadFinish(PSCPublication publication);
        void onPublicationDownloadError(PSCPublication publication, PSCException exception);

        void onPublicationDisplayed(PSCPublication publication);
        void onPublicationDisplayError(PSCPublication publication, PSCException exception);
        void onPublicationClosed(PSCPublication publication);

        void onPublicationUpdated(PSCPublication publication);
        void onPublicationBackPressed(PSCPublication publication);

        void onPublicationReloading(PSCPublication publication);
        void onPublicationReloaded(PSCPublication publication);
    }

    public interface PSCUserDelegate {
        void onUserLogout(PSCUser user);
    }

    /**
     * `throw null` raises a NullPointerException, so any subclass passed as a link callback must
     * override each method it expects to receive.
     */
    public static class PSCLinkCompleteCallback {

        public void onComplete(Object object) {
            throw null;
        }
        public void onError(PSCException exception) {
            throw null;
        }
    }


    // Methods to override


    public abstract void initialize(final Activity activity, final Runnable completionCallback);

    public abstract void addChannelDelegate(PSCChannelDelegate channelDelegate);
    public abstract void removeChannelDelegate(PSCChannelDelegate channelDelegate);

    public abstract void addPublicationDelegate(PSCPublicationDelegate publicationDelegate);
    public abstract void removePublicationDelegate(PSCPublicationDelegate publicationDelegate);

    public abstract void addUserDelegate(PSCUserDelegate userDelegate);
    public abstract void removeUserDelegate(PSCUserDelegate userDelegate);


    public abstract PSCChannel getDefaultChannel();
    public abstract PSCChannel getCurrentChannel();

    public abstract void setCurrentChannel(PSCChannel channel);

    public abstract ArrayList<PSCChannel> getChannels();
    public abstract PSCChannel getChannel(String identifier);
    public abstract PSCChannel getChannel(JSONObject params);

    public abstract PSCPublication getCurrentDisplayingPublication();

    public abstract PSCPublication getPublication(String identifier);
    public abstract PSCPublication getPublication(JSONObject params);

    public abstract void displayPublication(PSCPublication publication, boolean fromLinkPush);
    public abstract void reloadCurrentPublication(boolean fromLinkPush);
    public abstract void closeCurrentPublication(boolean fromLinkPush);

    public abstract PSCUser getCurrentUser();

    public abstract void signIn(String token, final PSCUser.PSCUserCallback completionCallback);
    public abstract void signOut(final PSCUser.PSCUserCallback completionCallback);

    public abstract void getDataByLink(String url, final PSCLinkCompleteCallback linkCompleteCallback);



    /**
     * Holds the single viewer. Because getInstance creates one only while this is null, assigning
     * the field directly changes the viewer that every later getInstance call returns.
     */
    public static ViewerExtension instance;

    /**
     * Synchronized, so concurrent first calls share one ViewerExtension.
     */
    public static synchronized PSCViewer getInstance() {
        if (instance == null) {
            instance = new ViewerExtension();
        }
        return instance;
    }

    public static void setApplication(Application application) {
        // A static pass-through; it does not create the shared instance.
        ViewerExtension.setApplication(application);
    }
}
