// Stands in for the PDF viewer library's document source (kind 0: a file on disk).
package source;

import java.io.File;

/** Where a document comes from. */
public final class FileSource {
    public final int kind;
    public final File file;

    public FileSource(int kind, File file) {
        this.kind = kind;
        this.file = file;
    }
}
