/*
 * Writes a one-block ETC1 texture as a PKM file and checks that PkmFrameRenderer.decode widens the
 * differential base colours, applies each half's modifier table and clamps to 0..255.
 */
package render;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PkmFrameRendererTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void differentialFlippedBlockDecodesBothHalvesAndClamps() throws Exception {
        File file = folder.newFile("frame.pkm");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 16-byte PKM header: magic and version, then big-endian 16-bit format, padded size
            // and size, here 4 by 4, so one 8-byte block follows.
            out.write(new byte[]{'P', 'K', 'M', ' ', '1', '0', 0, 0, 0, 4, 0, 4, 0, 4, 0, 4});
            // Red 10 then 10-2, green 20 then 21, blue 0 then 0 (5 bits); tables 1 and 0;
            // differential, flipped; pixel x=1 y=3 takes index 3.
            out.write(new byte[]{(byte) 86, (byte) 161, 0, 35, 0, (byte) 0x80, 0, (byte) 0x80});
        }
        Bitmap bitmap = PkmFrameRenderer.decode(file.getPath());

        // Five-bit bases widen by repeating their top bits: red 10 gives 82 and green 20 gives
        // 165, plus 5 from table 1. The bottom half's red 8 and green 21 give 66 and 173 with
        // table 0; index 3 means -8, and blue 0-8 clamps to 0.
        assertEquals(Color.rgb(82 + 5, 165 + 5, 5), bitmap.getPixel(0, 0));
        assertEquals(Color.rgb(66 + 2, 173 + 2, 2), bitmap.getPixel(0, 3));
        assertEquals(Color.rgb(66 - 8, 173 - 8, 0), bitmap.getPixel(1, 3));
    }
}
