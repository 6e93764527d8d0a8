// Stand-in for J2V8's JavaCallback: a Java method the script can call; its value goes back to the
// script.
package com.eclipsesource.v8;

public interface JavaCallback {
    Object invoke(V8Object receiver, V8Array parameters);
}
