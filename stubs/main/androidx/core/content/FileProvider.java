// Stands in for androidx.core.content.FileProvider (its path strategy under the minified names a/b).
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/** Gives content URIs for the app's own files under an authority. */
public class FileProvider {
    /** Maps a file to its content URI. */
    public interface PathStrategy {
        Uri b(File file);
    }

    /** The path strategy of the authority: files under the app's external files, files or cache folder. */
    public static PathStrategy a(final Context context, final String authority) {
        return new PathStrategy() {
            @Override
            public Uri b(File file) {
                String[] names = {"external_files", "files", "cache"};
                File[] roots = {context.getExternalFilesDir(null), context.getFilesDir(), context.getCacheDir()};
                try {
                    String path = file.getCanonicalPath();
                    for (int i = 0; i < roots.length; i++) {
                        String root = roots[i] == null ? null : roots[i].getCanonicalPath();
                        if (root != null && path.startsWith(root + File.separator)) {
                            return new Uri.Builder().scheme("content").authority(authority).appendPath(names[i])
                                    .appendEncodedPath(Uri.encode(path.substring(root.length() + 1), "/")).build();
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalArgumentException("Failed to resolve " + file, e);
                }
                throw new IllegalArgumentException("Failed to find configured root that contains " + file);
            }
        };
    }
}
