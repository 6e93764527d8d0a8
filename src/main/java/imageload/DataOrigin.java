package imageload;

/** Where a loaded image came from. */
public enum DataOrigin {
    MEMORY_CACHE,
    LOCAL,
    REMOTE
}
