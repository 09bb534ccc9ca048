/*
 * Sends hand-built image-stream announcements to a multicast group and checks the events an
 * ImgRecvManager reports: new streams, changes and expiry. stream builds the record for one
 * stream, announcement wraps records after a header, and manager routes all three callbacks into
 * one queue. The first test checks every decoded field of two new streams, then a single change
 * event for the stream whose width and name changed, then the expiry of both. The second checks
 * that closing the manager suppresses expiry.
 */
package spx.net;

import java.net.InetAddress;
import java.util.EnumSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import spx.net.ImgRecvManager.ImgRecvChange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static spx.net.Wire.bytes;
import static spx.net.Wire.cb;
import static spx.net.Wire.next;
import static spx.net.Wire.send;
import static spx.net.Wire.text;

public class ImgRecvManagerTest {

    private static final String ADDR = "239.192.43.93";

    /** A stream record of an announcement (104 bytes). */
    static byte[] stream(int id, int width, String name) {
        // Stream id n gets port 5000+n and group address 239.192.43.n, and the first test checks
        // both; of the four floats after the height, the second is read as viewY and the one after
        // them, 9000, as rangeEnd.
        return bytes((short) id, (short) (5000 + id), new byte[] {(byte) 239, (byte) 192, 43, (byte) id},
                0x01000000, new byte[] {127, 0, 0, 1}, (short) 6000, (short) 0, 0, (short) width,
                (short) 480, 0.25f, 0.5f, 0.75f, 1f, 9000f, 0, 0, 0, text(name, 32), new byte[12]);
    }

    static byte[] announcement(byte[]... streams) {
        // The header's first byte is the version, 2, which every stream reports; next come the
        // stream count and the id 0x4242, which becomes the manager info's id.
        return cb(336, bytes((byte) 2, (byte) streams.length, (short) 0x4242, new byte[28], bytes((Object[]) streams)));
    }

    /**
     * Every callback adds a triple of manager info, stream info and change flags to the same
     * queue, so events are read in the order they arrive.
     */
    static ImgRecvManager manager(int port, BlockingQueue<Object[]> events) throws Exception {
        ImgRecvManager m = new ImgRecvManager();
        m.setAddress(ADDR, port);
        ImgRecvManager.StreamFn fn = (mngr, info, flags) -> events.add(new Object[] {mngr, info, flags});
        m.setCallbackNewStream(fn);
        m.setCallbackChangeStream(fn);
        m.setCallbackExpiredStream(fn);
        return m;
    }

    @Test
    public void announcementsChangesAndExpiry() throws Exception {
        BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        ImgRecvManager m = manager(4393, events);
        try {
            send(announcement(stream(1, 640, "Front"), stream(2, 320, "Rear")), ADDR, 4393);
            // The events are expected in record order, stream 1 before stream 2.
            for (int id = 1; id <= 2; id++) {
                Object[] e = next(events);
                ImgSendStreamInfo s = (ImgSendStreamInfo) e[1];
                assertEquals(0x4242, ((ImgSendMngrInfo) e[0]).id);
                assertEquals(EnumSet.of(ImgRecvChange.NewStream), e[2]);
                assertEquals(id, s.id);
                assertEquals(2, s.version);
                assertEquals(InetAddress.getByName("239.192.43." + id), s.address);
                assertEquals(5000 + id, s.port);
                assertEquals(InetAddress.getByName("127.0.0.1"), s.previewAddress);
                assertEquals(6000, s.previewPort);
                assertEquals(0x01000000, s.flags);
                assertEquals(id == 1 ? 640 : 320, s.width);
                assertEquals(480, s.height);
                assertEquals(0.5f, s.viewY, 0);
                assertEquals(9000f, s.rangeEnd, 0);
                assertEquals(id == 1 ? "Front" : "Rear", s.name);
            }
            // Stream 2 as before, stream 1 with a new width and name: one change, for stream 1.
            send(announcement(stream(1, 800, "Bow"), stream(2, 320, "Rear")), ADDR, 4393);
            Object[] e = next(events);
            assertEquals(1, ((ImgSendStreamInfo) e[1]).id);
            assertEquals("Bow", ((ImgSendStreamInfo) e[1]).name);
            // Width and name are the only fields that differ, so only those two flags are set and
            // stream 2 raises no event.
            assertEquals(EnumSet.of(ImgRecvChange.ChangeWidth, ImgRecvChange.ChangeName), e[2]);
            // Unseen for 3 s, both expire.
            for (int i = 0; i < 2; i++) {
                // Each poll waits up to 6 s, twice the 3 s expiry time; a null here would fail on
                // e[2].
                e = events.poll(6, TimeUnit.SECONDS);
                assertEquals(EnumSet.of(ImgRecvChange.ExpiredStream), e[2]);
            }
        } finally {
            m.close();
        }
    }

    @Test
    public void closeStopsExpiry() throws Exception {
        BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        // Port 4394 keeps this test's announcements apart from those sent to the first test's
        // manager on 4393.
        ImgRecvManager m = manager(4394, events);
        send(announcement(stream(1, 640, "Front")), ADDR, 4394);
        next(events);
        m.close();
        // 4500 ms is longer than the 3 s expiry, so the expiry event would have arrived by then if
        // close had not stopped it.
        assertNull(events.poll(4500, TimeUnit.MILLISECONDS));
    }
}
