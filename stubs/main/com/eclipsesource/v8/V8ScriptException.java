// Stand-in for J2V8's V8ScriptException: a script that failed, with the engine's message.
package com.eclipsesource.v8;

public class V8ScriptException extends RuntimeException {
    public V8ScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
