package detection;

/** Recognises markers in camera frames. */
public abstract class MarkerDetector {
}
