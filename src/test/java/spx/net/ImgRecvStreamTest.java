/*
 * Drives ImgRecvStream end to end by multicasting hand-built image and metadata packets to the
 * group it listens on, then checks what its callbacks report and what getBuffer holds. Each test
 * opens its own stream on its own port and closes it in finally. The callbacks push one formatted
 * line per event into a queue that the test reads back with next, so the assertions follow the
 * order of delivery.
 */
package spx.net;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.Deflater;

import org.junit.Test;

import spx.net.ImgRecvStream.MetadataFn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static spx.net.Wire.bytes;
import static spx.net.Wire.cb;
import static spx.net.Wire.next;
import static spx.net.Wire.send;

public class ImgRecvStreamTest {

    private static final String ADDR = "239.192.43.95";

    static ImgRecvStream stream(int port) throws Exception {
        // Version 2 is the default; only version1ImagesAreRaw asks for version 1.
        return stream(port, 2);
    }

    static ImgRecvStream stream(int port, int version) throws Exception {
        ImgSendStreamInfo info = new ImgSendStreamInfo();
        info.version = version;
        info.address = InetAddress.getByName(ADDR);
        info.port = port;
        return new ImgRecvStream(info);
    }

    /** One image chunk: the 104-byte header, then its part of the (compressed) region. */
    static byte[] chunk(int compression, int seq, int chunkNum, int chunkTotal, int offset, byte[] part,
            int total, int x, int y, int w, int h) {
        // Of the header's fields, only these vary between calls: the compression code, the part's
        // offset, its length and the total length, the sequence number, the chunk index and count,
        // and the x, y, w, h region. All the others are fixed for every test.
        return cb(0x151, bytes((short) 1, (short) 2, 0, 0, 0, (byte) compression, (byte) 32, (byte) 1, (byte) 0,
                offset, part.length, total, (short) seq, (short) 0, 0, 0, chunkNum, chunkTotal, 0, 0,
                (short) 4, (short) 2, (short) x, (short) y, (short) w, (short) h, 1f, 1f, 0f, 0f, 0f, 0, 0, 0, part));
    }

    static byte[] pixels(int... argb) {
        // Four bytes per pixel in ByteBuffer's default big-endian order, so pixels(1) is the bytes
        // 0, 0, 0, 1.
        ByteBuffer b = ByteBuffer.allocate(argb.length * 4);
        for (int p : argb) {
            b.putInt(p);
        }
        return b.array();
    }

    /** Regions of a 4x2 image arrive uncompressed in two chunks, RLE-coded and zlib-coded. */
    @Test
    public void chunksAreReassembledAndDecompressed() throws Exception {
        BlockingQueue<String> changes = new LinkedBlockingQueue<>();
        ImgRecvStream s = stream(4395);
        s.setImageChangeCallback((address, port, flags, x, y, w, h, incomplete) ->
                changes.add(flags + " " + x + "," + y + " " + w + "x" + h + (incomplete ? " incomplete" : "")));
        try {
            // Eight pixels, 32 bytes, fill the whole 4x2 image. The first chunk carries bytes 0 to
            // 11 and the second carries bytes 12 to 31 at offset 12, both under sequence 1.
            byte[] whole = pixels(1, 2, 3, 4, 5, 6, 7, 8);
            send(chunk(0, 1, 0, 2, 0, Arrays.copyOfRange(whole, 0, 12), 32, 0, 0, 4, 2), ADDR, 4395);
            send(chunk(0, 1, 1, 2, 12, Arrays.copyOfRange(whole, 12, 32), 32, 0, 0, 4, 2), ADDR, 4395);
            assertEquals("1 0,0 4x2", next(changes));
            assertArrayEquals(whole, s.getBuffer());

            // Right half: two literal pixels, then one pixel repeated twice.
            byte[] rle = bytes((byte) 2, 10, 11, (byte) 0x82, 12);
            // The region is x 2, w 2, h 2, so 10 and 11 land in row 0, columns 2 and 3, and 12, 12
            // land in row 1, columns 2 and 3. Pixels 1, 2, 5 and 6 from the first image stay, as
            // the next assertion shows.
            send(chunk(1, 2, 0, 1, 0, rle, rle.length, 2, 0, 2, 2), ADDR, 4395);
            assertEquals("1 2,0 2x2", next(changes));
            assertArrayEquals(pixels(1, 2, 10, 11, 5, 6, 12, 12), s.getBuffer());

            Deflater deflater = new Deflater();
            deflater.setInput(pixels(20, 21, 22, 23));
            deflater.finish();
            // Deflater's default output is zlib-wrapped; 100 bytes is room for four compressed
            // pixels, and copyOf trims the array to the length deflate returns.
            byte[] zlib = new byte[100];
            zlib = Arrays.copyOf(zlib, deflater.deflate(zlib));
            // Region y 1, h 1 replaces the whole second row, turning 5, 6, 12, 12 into 20 to 23.
            send(chunk(2, 3, 0, 1, 0, zlib, zlib.length, 0, 1, 4, 1), ADDR, 4395);
            assertEquals("1 0,1 4x1", next(changes));
            assertArrayEquals(pixels(1, 2, 10, 11, 20, 21, 22, 23), s.getBuffer());

            // A new sequence before the last one is complete reports the old image incomplete.
            send(chunk(0, 4, 0, 2, 0, new byte[4], 8, 0, 0, 2, 1), ADDR, 4395);
            // Sequence 4 received only chunk 0 of 2, so the arrival of sequence 5 reports sequence
            // 4's 2x1 region with the incomplete mark.
            send(chunk(0, 5, 0, 2, 0, new byte[4], 8, 0, 0, 2, 1), ADDR, 4395);
            assertEquals("1 0,0 2x1 incomplete", next(changes));
        } finally {
            s.close();
        }
    }

    /** A version 1 stream reports its images raw, whatever the header's format byte. */
    @Test
    public void version1ImagesAreRaw() throws Exception {
        BlockingQueue<String> changes = new LinkedBlockingQueue<>();
        ImgRecvStream s = stream(4397, 1);
        s.setImageChangeCallback((address, port, flags, x, y, w, h, incomplete) ->
                changes.add(flags + (incomplete ? " incomplete" : "")));
        try {
            byte[] packet = chunk(0, 1, 0, 1, 0, new byte[4], 4, 0, 0, 1, 1);
            // The chunk header opens with two shorts and three ints, 16 bytes, then the
            // compression byte, 32 and 1. Offset 18 within that header is the byte written as 1,
            // and the added 16 covers the bytes cb puts before the header.
            packet[16 + 18] = 0; // the format byte
            send(packet, ADDR, 4397);
            assertEquals(String.valueOf(ImgRecvStream.FLAGS_RAW), next(changes));
        } finally {
            s.close();
        }
    }

    static byte[] metadata(String name, String value) {
        // Two shorts give the name and value lengths and three zero ints follow; then come the
        // name, a zero byte and the value, all wrapped as a type-0x152 packet.
        return cb(0x152, bytes((short) name.length(), (short) value.length(), 0, 0, 0, name.getBytes(), (byte) 0,
                value.getBytes()));
    }

    /** New names and changed values are reported, repeats and names starting with '_' are not. */
    @Test
    public void metadata() throws Exception {
        BlockingQueue<String> changes = new LinkedBlockingQueue<>();
        ImgRecvStream s = stream(4396);
        s.setMetadataCallback((MetadataFn.Type type, String name, String oldValue, String newValue) ->
                changes.add(type + " " + name + " " + oldValue + " " + newValue));
        try {
            send(metadata("Heading", "090"), ADDR, 4396);
            // A name seen for the first time is reported as NEW with a null old value.
            assertEquals("NEW Heading null 090", next(changes));
            send(metadata("Heading", "090"), ADDR, 4396);
            send(metadata("_internal", "1"), ADDR, 4396);
            // The next queued entry is this change, which shows that the repeated value and the
            // '_internal' name sent before it produced no report.
            send(metadata("Heading", "091"), ADDR, 4396);
            assertEquals("CHANGE Heading 090 091", next(changes));
        } finally {
            s.close();
        }
    }
}
