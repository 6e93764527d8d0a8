/*
 * Decodes a PKM file into an ARGB bitmap and shows it stretched to the view. decode reads the
 * header, walks the 4×4 blocks row by row and hands each 8-byte block to decodeBlock, which writes
 * its 16 pixels into a padded pixel array. The bitmap is then cut to the real size, and a read or
 * format error clears the image.
 */
package render;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Shows the frames of an image sequence stored as PKM files (ETC1 compressed textures), decoded
 * block by block into a bitmap.
 */
public class PkmFrameRenderer extends ImageView implements FrameRenderer {
    /**
     * One row per 3-bit table code of a half-block; a pixel's 2-bit index selects the column.
     */
    private static final int[][] MODIFIERS = {
            {2, 8, -2, -8}, {5, 17, -5, -17}, {9, 29, -9, -29}, {13, 42, -13, -42},
            {18, 60, -18, -60}, {24, 80, -24, -80}, {33, 106, -33, -106}, {47, 183, -47, -183}};

    public PkmFrameRenderer(Context context, String imagePath) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        setImagePath(imagePath);
    }

    @Override
    public void setImagePath(String imagePath) {
        // A null path keeps the current image.
        if (imagePath == null) {
            return;
        }
        try {
            setImageBitmap(decode(imagePath));
        } catch (IOException e) {
            // A read failure, including a short file or a wrong signature, clears the image.
            setImageBitmap(null);
        }
    }

    /** Reads a PKM file: a 16-byte header ("PKM 10", type, padded and real size) and 8-byte ETC1 blocks. */
    static Bitmap decode(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] header = new byte[16];
            in.readFully(header);
            if (header[0] != 'P' || header[1] != 'K' || header[2] != 'M') {
                throw new IOException("Not a PKM file: " + path);
            }
            // Sizes are big-endian 16-bit values; bytes 0x01, 0x00 give 256.
            int paddedWidth = ((header[8] & 0xFF) << 8) | (header[9] & 0xFF);
            int paddedHeight = ((header[10] & 0xFF) << 8) | (header[11] & 0xFF);
            int width = ((header[12] & 0xFF) << 8) | (header[13] & 0xFF);
            int height = ((header[14] & 0xFF) << 8) | (header[15] & 0xFF);
            // Blocks cover the padded size, so the array holds whole blocks; width and height crop
            // it when the bitmap is made.
            int[] pixels = new int[paddedWidth * paddedHeight];
            byte[] block = new byte[8];
            for (int by = 0; by < paddedHeight; by += 4) {
                for (int bx = 0; bx < paddedWidth; bx += 4) {
                    in.readFully(block);
                    decodeBlock(block, pixels, bx, by, paddedWidth);
                }
            }
            return Bitmap.createBitmap(pixels, 0, paddedWidth, width, height, Bitmap.Config.ARGB_8888);
        }
    }

    private static void decodeBlock(byte[] b, int[] pixels, int bx, int by, int stride) {
        // Bit 1 of byte 3 selects differential colour mode. Bit 0 decides whether the two
        // half-blocks are stacked or side by side.
        boolean differential = (b[3] & 2) != 0;
        boolean flip = (b[3] & 1) != 0;
        int[] base1 = new int[3];
        int[] base2 = new int[3];
        for (int c = 0; c < 3; c++) {
            int v = b[c] & 0xFF;
            if (differential) {
                // Differential mode stores a 5-bit base and a signed 3-bit delta per channel, each
                // widened to 8 bits by repeating its high bits. Byte 0x52 gives 10 and 12, which
                // become 82 and 99.
                int first = v >> 3;
                int delta = (v & 7) >= 4 ? (v & 7) - 8 : (v & 7);
                int second = first + delta;
                base1[c] = (first << 3) | (first >> 2);
                base2[c] = (second << 3) | (second >> 2);
            } else {
                // Individual mode stores two 4-bit values per channel, multiplied by 17 to span 0
                // to 255; 0xA becomes 170.
                base1[c] = (v >> 4) * 17;
                base2[c] = (v & 15) * 17;
            }
        }
        int[] table1 = MODIFIERS[(b[3] >> 5) & 7];
        int[] table2 = MODIFIERS[(b[3] >> 2) & 7];
        int indexBits = ((b[4] & 0xFF) << 24) | ((b[5] & 0xFF) << 16) | ((b[6] & 0xFF) << 8) | (b[7] & 0xFF);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                // Pixels are numbered column by column. Bit i+16 gives the high bit of the index
                // and bit i the low bit.
                int i = x * 4 + y;
                int index = (((indexBits >> (i + 16)) & 1) << 1) | ((indexBits >> i) & 1);
                // With flip set, the halves are the top and bottom rows; otherwise they are the
                // left and right columns.
                boolean second = flip ? y >= 2 : x >= 2;
                int[] base = second ? base2 : base1;
                int modifier = (second ? table2 : table1)[index];
                pixels[(by + y) * stride + bx + x] = 0xFF000000 | (clamp(base[0] + modifier) << 16)
                        | (clamp(base[1] + modifier) << 8) | clamp(base[2] + modifier);
            }
        }
    }

    private static int clamp(int value) {
        // Keeps each channel within 0 to 255 after the modifier is added.
        return Math.max(0, Math.min(255, value));
    }
}
