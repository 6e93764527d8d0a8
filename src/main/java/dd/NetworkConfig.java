package dd;

import config.ConfigHolder;

/**
 * Where the content server is: the system property {@code viewer.baseUrl} (set by the start and
 * the tests), else the {@code content_base_url} setting.
 */
public final class NetworkConfig {
    private NetworkConfig() {
    }

    /** The content server's base URL, without a trailing slash. */
    public static String baseUrl() {
        String url = System.getProperty("viewer.baseUrl");
        if (url == null || url.isEmpty()) {
            url = ConfigHolder.getString("content_base_url");
        }
        return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The server of unpublished (development) content: {@code viewer.devUrl}, else the base URL. */
    public static String devUrl() {
        String url = System.getProperty("viewer.devUrl");
        return url == null || url.isEmpty() ? baseUrl() : url;
    }
}
