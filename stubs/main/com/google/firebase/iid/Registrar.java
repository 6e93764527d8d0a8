// Stand-in for the Firebase instance-id component registrar.
package com.google.firebase.iid;

public final class Registrar {
    private Registrar() {
    }

    /** Builds the instance-id component for the container's app. */
    public static Object _lambda$getComponents$0$Registrar(t8.q container) {
        return FirebaseInstanceId.getInstance(container.a(p8.c_2.class));
    }
}
