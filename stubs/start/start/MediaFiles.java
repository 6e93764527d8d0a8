// The start's reading of media files for Robolectric's MediaPlayer, which plays only what it is told the duration of.
package start;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/** Durations read from the files themselves. */
final class MediaFiles {
    private MediaFiles() {
    }

    /** The duration in milliseconds of a sound (WAV, AIFF, AU) or MP4 file; -1 when it can't be read. */
    static long durationMillis(File file) {
        try {
            if (file.getName().matches("(?i).*\\.(mp4|m4a|m4v|3gp|mov)")) {
                return mp4DurationMillis(file);
            }
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            return (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        } catch (Exception e) {
            return -1;
        }
    }

    /** The duration that the movie header box (moov/mvhd) gives. */
    private static long mp4DurationMillis(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            while (true) {
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = new String(in.readNBytes(4), "ISO-8859-1");
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                if (type.equals("moov")) {
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    skip(in, version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return duration * 1000 / timescale;
                }
                skip(in, size - header);
            }
        }
    }

    private static void skip(InputStream in, long bytes) throws IOException {
        if (in.skip(bytes) != bytes) {
            throw new IOException("Truncated box");
        }
    }
}
