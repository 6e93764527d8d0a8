// Stand-in for Firebase instance id. The token is made on the device (random, in the shape of a
// registration token) and kept in the app's preferences per sender, so it stays the same.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FirebaseInstanceId {
    private static final Map<p8.c_2, FirebaseInstanceId> instances = new HashMap<>();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final p8.c_2 app;

    private FirebaseInstanceId(p8.c_2 app) {
        this.app = app;
    }

    public static synchronized FirebaseInstanceId getInstance(p8.c_2 app) {
        FirebaseInstanceId instance = instances.get(app);
        if (instance == null) {
            instance = new FirebaseInstanceId(app);
            instances.put(app, instance);
        }
        return instance;
    }

    /** The instance id and token (getInstanceId), made in the background. */
    public v6.i_2<b9.m_2> f() {
        final v6.i_2<b9.m_2> task = new v6.i_2<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.setResult(new b9.m_2(token()));
                } catch (RuntimeException e) {
                    task.setException(e);
                }
            }
        });
        return task;
    }

    /**
     * The token is random bytes made on the device and never registered with Firebase, unlike the
     * library, which gets it from Firebase servers. It stays until the app's data is cleared.
     */
    private String token() {
        SharedPreferences prefs = app.context.getSharedPreferences("com.google.android.gms.appid",
                Context.MODE_PRIVATE);
        String key = "token|" + app.options.gcmSenderId;
        String token = prefs.getString(key, null);
        if (token == null) {
            SecureRandom random = new SecureRandom();
            byte[] id = new byte[8];
            byte[] secret = new byte[96];
            random.nextBytes(id);
            random.nextBytes(secret);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            token = Base64.encodeToString(id, flags) + ":APA91b" + Base64.encodeToString(secret, flags);
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
