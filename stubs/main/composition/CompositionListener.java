// Stand-in for the vector-animation library's result listener.
package composition;

/** Receives a loaded {@link AnimationComposition}, or null when loading failed. */
public interface CompositionListener {
    void onResult(Object result);
}
