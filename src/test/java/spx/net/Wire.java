package spx.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/** Builds packets as a server sends them and sends them on this machine (test helper). */
public final class Wire {

    /**
     * Big-endian bytes of the values in order: Byte 1, Short 2, Integer 4, Long 4 (an unsigned
     * 32-bit value), Float 4, byte[] as it is.
     */
    public static byte[] bytes(Object... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object v : values) {
            ByteBuffer b = ByteBuffer.allocate(4);
            if (v instanceof Byte) {
                b.put((Byte) v);
            } else if (v instanceof Short) {
                b.putShort((Short) v);
            } else if (v instanceof Integer) {
                b.putInt((Integer) v);
            } else if (v instanceof Long) {
                b.putInt((int) (long) (Long) v);
            } else if (v instanceof Float) {
                b.putFloat((Float) v);
            } else {
                out.writeBytes((byte[]) v);
            }
            out.write(b.array(), 0, b.position());
        }
        return out.toByteArray();
    }

    /** A text field of n bytes, NUL-padded. */
    public static byte[] text(String s, int n) {
        byte[] b = new byte[n];
        System.arraycopy(s.getBytes(), 0, b, 0, s.length());
        return b;
    }

    /** A "CB" packet: magic, type, total size (header included), secs, usecs, payload. */
    public static byte[] cb(int type, long secs, long usecs, byte[] payload) {
        return bytes((short) 0x4342, (short) type, (long) (16 + payload.length), secs, usecs, payload);
    }

    public static byte[] cb(int type, byte[] payload) {
        return cb(type, 0L, 0L, payload);
    }

    /** A "CA" packet: magic, one-byte type, one-byte payload size, payload. */
    public static byte[] ca(int type, byte[] payload) {
        return bytes((short) 0x4341, (byte) type, (byte) payload.length, payload);
    }

    private static MulticastSocket sender;

    /** Sends one datagram through the loopback interface, always from the same port, as a server does. */
    public static synchronized void send(byte[] data, String address, int port) throws IOException {
        if (sender == null) {
            sender = new MulticastSocket();
            sender.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
        }
        sender.send(new DatagramPacket(data, data.length, InetAddress.getByName(address), port));
    }

    /** The next item a handler queued, waiting at most 5 s. */
    public static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        T item = queue.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing arrived", item);
        return item;
    }

    private Wire() {
    }
}
