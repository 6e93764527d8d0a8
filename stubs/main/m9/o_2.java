// Stand-in for the socket library's byte buffer list; c is the count of bytes remaining.
package m9;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

public final class o_2 {
    public final ArrayDeque<ByteBuffer> buffers = new ArrayDeque<>();
    public int c;

    public static ByteBuffer g(int size) {
        return ByteBuffer.allocate(size);
    }

    public void a(ByteBuffer buffer) {
        buffers.add(buffer);
        c += buffer.remaining();
    }

    /** Drops every buffer. */
    public void k() {
        buffers.clear();
        c = 0;
    }
}
