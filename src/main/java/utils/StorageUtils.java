package utils;

import androidx.lifecycle.e0_2;

/**
 * Where units store the files they make (photos).
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    public static String getDirectory() {
        return e0_2.b().getFilesDir().getPath();
    }
}
