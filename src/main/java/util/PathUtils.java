package util;

import java.io.File;
import java.net.URI;

/**
 * Maps the resource paths a project names to files of the displayed publication's local folder.
 */
public final class PathUtils {
    /**
     * The local folder of the displayed publication; set by the folder screen.
     */
    public static File folder;

    private PathUtils() {
    }

    /**
     * A relative path is taken inside the folder; an http(s) or file URL by its path inside the
     * folder; an absolute path is kept.
     */
    public static String toLocalPath(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
            path = URI.create(url).getPath();
            if (url.startsWith("file:") && new File(path).exists()) {
                return path;
            }
        } else if (new File(url).isAbsolute()) {
            return url;
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return folder == null ? path : new File(folder, path).getPath();
    }

    public static File getFile(String url) {
        return new File(toLocalPath(url));
    }
}
