/*
 * Feeds PacketDecoder hand-built datagrams and checks which installed handler receives each
 * packet, and with what type, time, payload, size and port. The handlers for types 5 and 275 share
 * one recording function, and the handler installed under 0 receives the types that have no
 * handler of their own. After the expected packets, a short sleep followed by an empty queue shows
 * that nothing further was handed on.
 */
package spx.net;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static spx.net.Wire.bytes;
import static spx.net.Wire.ca;
import static spx.net.Wire.cb;
import static spx.net.Wire.next;

public class PacketDecoderTest {

    /**
     * One datagram carries several packets, each handed to the handler of its type or else to the
     * fallback; a packet whose size runs past the datagram ends it.
     */
    @Test
    public void caAndCbPacketsShareADatagram() throws Exception {
        BlockingQueue<Object[]> got = new LinkedBlockingQueue<>();
        PacketDecoder decoder = new PacketDecoder();
        PacketDecoder.DecodeFn fn = (type, address, port, time, payload, numBytes) ->
                got.add(new Object[] {type, time, payload, numBytes, port});
        decoder.installHandler(fn, 5);
        decoder.installHandler(fn, 275);
        decoder.installHandler((type, address, port, time, payload, numBytes) ->
                got.add(new Object[] {-type}), 0);
        // A header for type 275 claiming 40 bytes, with only 8 bytes after its 16 header bytes, so
        // it overruns the datagram.
        byte[] truncated = bytes((short) 0x4342, (short) 275, 40, 0, 0, new byte[8]);
        // Four packets back to back in one datagram: a CA packet of type 5, a CB packet of type
        // 275 with a time, a CB packet of type 999 that no handler names, and the overrunning one.
        byte[] data = bytes(ca(5, new byte[] {1, 2}), cb(275, 1000L, 250000L, new byte[] {9, 8, 7}),
                cb(999, new byte[0]), truncated);
        try {
            decoder.decodePacket(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 1234));
            Object[] p = next(got);
            assertEquals(5, p[0]);
            // CA packets carry no time, so the handler gets null.
            assertNull(p[1]);
            assertArrayEquals(new byte[] {1, 2}, (byte[]) p[2]);
            // numBytes is the payload's length, 2 here, not the length of the whole packet.
            assertEquals(2, p[3]);
            assertEquals(1234, p[4]);
            p = next(got);
            assertEquals(275, p[0]);
            // 1000 seconds and 250000 microseconds give 1000 × 1000 + 250 = 1000250 milliseconds.
            assertEquals(new Date(1000250), p[1]);
            assertArrayEquals(new byte[] {9, 8, 7}, (byte[]) p[2]);
            // The fallback records the negated type, so -999 shows that type 999 went to the
            // fallback and not to fn.
            assertEquals(-999, next(got)[0]);
            Thread.sleep(100);
            assertTrue(got.isEmpty());
        } finally {
            decoder.close();
        }
    }

    /**
     * A size below the header's or a header cut off by the end of the datagram drops the rest of
     * the datagram; the packets before it are still handled.
     */
    @Test
    public void badHeaderDropsTheRestOfTheDatagram() throws Exception {
        BlockingQueue<Integer> got = new LinkedBlockingQueue<>();
        PacketDecoder decoder = new PacketDecoder();
        decoder.installHandler((type, address, port, time, payload, numBytes) -> got.add((int) payload[0]), 0);
        // Three tails: a size of 8, under the 16-byte header; a CA header cut to three bytes; and
        // a CB header cut after its size field.
        byte[][] tails = {bytes((short) 0x4342, (short) 275, 8, 0, 0), bytes((short) 0x4341, (byte) 5),
                bytes((short) 0x4342, (short) 275, 40)};
        try {
            for (int i = 0; i < tails.length; i++) {
                // Each datagram leads with a type-5 CA packet whose one payload byte is the loop
                // index, so when every tail is dropped the queue receives only 0, 1 and 2.
                byte[] data = bytes(ca(5, new byte[] {(byte) i}), tails[i]);
                decoder.decodePacket(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 1234));
                assertEquals(i, (int) next(got));
            }
            Thread.sleep(100);
            assertTrue(got.isEmpty());
        } finally {
            decoder.close();
        }
    }
}
