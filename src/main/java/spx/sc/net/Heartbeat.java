package spx.sc.net;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Java implementation of SPxHeartbeatData type.
 * 
 * @see HeartbeatID
 * @see HeartbeatState
 *
 */
@SuppressWarnings("WeakerAccess")
public class Heartbeat {

    public long magic = 0;
    public int appId = 0;
    public short health = 0;
    public short state = 0;
    public long clientAddr = 0;
    public int listeningPort = 0;
    public int sourceStatus = 0;
    public short sourceType = 0;
    public short numChannels = 0;
    public int processId = 0;

    public Heartbeat() {
    }

    /**
     * A wrapped array is read big-endian, the ByteBuffer default.
     */
    public Heartbeat(byte[] buffer) {

        this(ByteBuffer.wrap(buffer));
    }

    /**
     * Reads a 20-byte record from the buffer's position, in the buffer's byte order. The 32-, 16-
     * and 8-bit fields are masked so their values stay unsigned.
     */
    public Heartbeat(ByteBuffer byteBuf) {

        magic = (byteBuf.getInt() & 0xffffffffL);
        // A wrong magic value is reported as BufferUnderflowException, the same as a short buffer.
        if (magic != MAGIC) {

            throw new BufferUnderflowException();
        }

        appId = byteBuf.getShort() & 0xffff;
        health = (short) (byteBuf.get() & 0xff);
        state = (short) (byteBuf.get() & 0xff);
        clientAddr = (byteBuf.getInt() & 0xffffffffL);
        listeningPort = byteBuf.getShort() & 0xffff;
        sourceStatus = byteBuf.getShort() & 0xffff;
        sourceType = (short) (byteBuf.get() & 0xff);
        numChannels = (short) (byteBuf.get() & 0xff);
        processId = byteBuf.getShort() & 0xffff;
    }

    public static final long MAGIC = 0xc0de7241L;
}
