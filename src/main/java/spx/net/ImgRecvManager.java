/*
 * Tracks image streams announced in IMG_SND_MNGR_STATUS packets and reports their appearance,
 * changes and expiry through three optional callbacks. A PacketDecoder on its own thread passes
 * each packet to the handler built in the constructor. That handler parses a header and fixed-size
 * stream records and merges them into senderInfo, a map from sending manager to a map of stream id
 * to ImgSendStreamInfo. A timer thread purges stale streams, and managers left empty, from the
 * same map. New and change callbacks therefore run on the decoder thread and expiry callbacks on
 * the timer thread.
 */
package spx.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import spx.packets.Type;
import spx.sc.net.DefaultAddresses;
import spx.sc.net.DefaultPorts;

/**
 * Provides host applications with the ability to automatically find
 * image streams being sent on the network.
 *
 */
public class ImgRecvManager
{
    // 4 byte Flags: The stream type is in the first byte
    // All other flags are reserved at this point
    // 0 = RGB (24bpp, BGR), 1 = ARGB (32bpp), 2 = YUV-2:1:1 (16bpp)

    public static enum ImgRecvChange
    {
        /**
         * Each callback gets a set of these: NewStream alone for a first sighting and
         * ExpiredStream alone for an expiry. Otherwise there is one entry per kind of changed
         * field, with ChangeView covering any of the four view values.
         */
        NewStream,
        ExpiredStream,
        ChangeAddress,
        ChangePort,
        ChangePreviewAddress,
        ChangePreviewPort,
        ChangeFlags,
        ChangeWidth,
        ChangeHeight,
        ChangeRadarPos,
        ChangeRadarRange,
        ChangeView,
        ChangeName
    }

    /**
     * One signature serves all three callbacks, and the flags tell which event fired. For new and
     * change events, mngrInfo is the object built from the current packet rather than the stored
     * map key; for expiry it is the stored key.
     */
    public static interface StreamFn
    {
        void streamChange(ImgSendMngrInfo mngrInfo, ImgSendStreamInfo streamInfo, EnumSet<ImgRecvChange> flags);
    }

    /**
     * Byte sizes of the packet header and of one stream record. A packet claiming 2 records must
     * be at least 32 + 104 × 2 = 240 bytes.
     */
    private static final int PacketImgSndMngrStatusSize = 32;
    private static final int PacketImgSndStreamConfigSize = 104;
    /**
     * The name field is 32 bytes: at most 31 name bytes plus room for a terminator.
     */
    private static final int ImgSendStreamNameLength = 31;
    private PacketDecoder pktDecoder;

    private StreamFn newFn = null;
    private StreamFn expiredFn = null;
    private StreamFn changeFn = null;

    /**
     * Shared by the decoder thread and the purge timer, which ConcurrentHashMap lets both change
     * without ConcurrentModificationException. The explicit lock on it is held only where adding a
     * stream and dropping an empty manager must not interleave.
     */
    private ConcurrentHashMap<ImgSendMngrInfo, ConcurrentHashMap<Integer, ImgSendStreamInfo>> senderInfo =
            new ConcurrentHashMap<ImgSendMngrInfo, ConcurrentHashMap<Integer, ImgSendStreamInfo>>();
    /**
     * Time of the last real purge. purgeTimer fires every 100 ms, but purgeExpiredSenderInfo works
     * only once more than purgeIntervalMSecs has passed since this time.
     */
    private Date lastPurgeTime = new Date();
    private static final int purgeIntervalMSecs = 1000;
    private static final int expiredIntervalMSecs = 3000;

    private Thread packetDecodeThread = null;
    private Timer purgeTimer = new Timer("PurgeSenderInfo", true);

    public ImgRecvManager() throws UnknownHostException
    {
        pktDecoder = new PacketDecoder();
        // Listens on the default heartbeat address and port until setAddress changes them.
        pktDecoder.setAddress(DefaultAddresses.HEARTBEAT, DefaultPorts.HEARTBEAT);
        pktDecoder.installHandler(new PacketDecoder.DecodeFn() {
            @Override
            public void decode(int packetType, InetAddress address, int port, Date time, byte[] payload, int numBytes)
            {
                // ByteBuffer.wrap is big-endian by default, so every multi-byte field is read high
                // byte first.
                ByteBuffer byteBuf = ByteBuffer.wrap(payload);

                int version = byteBuf.get() & 0xff;

                // Packets newer than version 2 are not understood
                if (version > 2)
                    return;

                // The masks read fields as unsigned: a count byte 0xFF gives 255 streams, not -1,
                // and an id of 0xFFFF gives 65535.
                int numStreams = byteBuf.get() & 0xff;
                int managerID = byteBuf.getShort() & 0xffff;

                // Don't process the packet if it isn't of the correct size
                if (numBytes < PacketImgSndMngrStatusSize + (PacketImgSndStreamConfigSize * numStreams))
                    return;

                // Only id, address and port are set, from the header and the sender; this object
                // serves as the lookup key in senderInfo.
                ImgSendMngrInfo mngrInfo = new ImgSendMngrInfo();
                mngrInfo.id = managerID;
                mngrInfo.address = address;
                mngrInfo.port = port;

                // Find the manager instance
                ConcurrentHashMap<Integer, ImgSendStreamInfo> streamMap = null;
                // A new key object is built for each packet, so an earlier manager is found only
                // if ImgSendMngrInfo equality treats the two as equal.
                // One lookup, as the purge may drop the manager at any time.
                streamMap = senderInfo.get(mngrInfo);
                if (streamMap == null)
                {
                    streamMap = new ConcurrentHashMap<Integer, ImgSendStreamInfo>();
                    senderInfo.put(mngrInfo, streamMap);
                }

                try
                {
                    // Loop through all streams
                    int i = 0;
                    while (i < numStreams)
                    {
                        // Each record's start is set from its index, so the 12 unread bytes at the
                        // end of every 104-byte record cannot shift the next one.
                        byteBuf.position(PacketImgSndMngrStatusSize + i * PacketImgSndStreamConfigSize);

                        // Record layout by offset: id 0, port 2, address 4, flags 8, preview
                        // address 12, preview port 16, reserved up to 24, width 24, height 26.
                        // Five floats follow from 28 to 48, reserved bytes up to 60, and the name
                        // from 60 to 92.
                        int streamID = byteBuf.getShort() & 0xffff;
                        int streamPort = byteBuf.getShort() & 0xffff;
                        byte[] streamAddressBytes = new byte[4];
                        byteBuf.get(streamAddressBytes, 0, 4);
                        // getByAddress with four bytes builds an IPv4 address without a name
                        // lookup. If it threw, the catch below would skip the packet's remaining
                        // records, while records already handled keep their updates.
                        InetAddress streamAddress = InetAddress.getByAddress(streamAddressBytes);

                        // Held as a long so the full unsigned range fits: 0xFFFFFFFF becomes
                        // 4294967295.
                        long streamFlags = byteBuf.getInt() & 0xffffffffL;
                        // Read packet to memory for preview stream address
                        byte[] previewAddressBytes = new byte[4];
                        byteBuf.get(previewAddressBytes, 0, 4);
                        InetAddress previewAddress = InetAddress.getByAddress(previewAddressBytes);

                        int previewPort = byteBuf.getShort() & 0xffff;
                        int reserved5 = byteBuf.getShort() & 0xffff;
                        long reserved6 = byteBuf.getInt() & 0xffffffffL;
                        int streamWidth = byteBuf.getShort() & 0xffff;
                        int streamHeight = byteBuf.getShort() & 0xffff;
                        float viewX = byteBuf.getFloat();
                        float viewY = byteBuf.getFloat();
                        float viewW = byteBuf.getFloat();
                        float viewH = byteBuf.getFloat();
                        float rangeEnd = byteBuf.getFloat();
                        long reserved13 = byteBuf.getInt() & 0xffffffffL;
                        long reserved14 = byteBuf.getInt() & 0xffffffffL;
                        long reserved15 = byteBuf.getInt() & 0xffffffffL;
                        byte[] streamNameBytes = new byte[ImgSendStreamNameLength + 1];
                        byte[] streamNameNoNullBytes = null;
                        byteBuf.get(streamNameBytes, 0, ImgSendStreamNameLength + 1);
                        // Only the first 31 bytes are scanned, so the 32nd is never part of the
                        // name. "ABC" followed by a zero yields a 3-byte name, and 31 non-zero
                        // bytes yield all 31.
                        for (int j=0; j<ImgSendStreamNameLength; ++j)
                        {
                            if (streamNameBytes[j] == 0)
                            {
                                streamNameNoNullBytes = new byte[j];
                                break;
                            }
                        }
                        // Name uses the full length without an earlier terminator
                        if (streamNameNoNullBytes == null)
                            streamNameNoNullBytes = new byte[ImgSendStreamNameLength];
                        System.arraycopy(streamNameBytes, 0, streamNameNoNullBytes, 0, streamNameNoNullBytes.length);
                        // Decoded with the platform default charset.
                        String streamName = new String(streamNameNoNullBytes);

                        // lastSeen is refreshed on every packet, but changeFn runs only when some
                        // field differs.
                        // One lookup, as the purge may remove the stream at any time.
                        ImgSendStreamInfo streamInfo = streamMap.get(streamID);
                        if (streamInfo != null)
                        {
                            // Update every stream option
                            EnumSet<ImgRecvChange> flags = EnumSet.noneOf(ImgRecvChange.class);
                            // Each field is compared with the stored value and overwritten in
                            // place, so anyone holding this object sees the new values.
                            if (!streamInfo.address.equals(streamAddress))
                            {
                                flags.add(ImgRecvChange.ChangeAddress);
                                streamInfo.address = streamAddress;
                            }

                            if (streamInfo.port != streamPort)
                            {
                                flags.add(ImgRecvChange.ChangePort);
                                streamInfo.port = streamPort;
                            }

                            if (!streamInfo.previewAddress.equals(previewAddress))
                            {
                                flags.add(ImgRecvChange.ChangePreviewAddress);
                                streamInfo.previewAddress = previewAddress;
                            }

                            if (streamInfo.previewPort != previewPort)
                            {
                                flags.add(ImgRecvChange.ChangePreviewPort);
                                streamInfo.previewPort = previewPort;
                            }

                            if (streamInfo.flags != streamFlags)
                            {
                                flags.add(ImgRecvChange.ChangeFlags);
                                streamInfo.flags = streamFlags;
                            }

                            if (streamInfo.width != streamWidth)
                            {
                                flags.add(ImgRecvChange.ChangeWidth);
                                streamInfo.width = streamWidth;
                            }

                            if (streamInfo.height != streamHeight)
                            {
                                flags.add(ImgRecvChange.ChangeHeight);
                                streamInfo.height = streamHeight;
                            }

                            // The four view values share ChangeView; the EnumSet holds it once
                            // even when several of them differ.
                            if (streamInfo.viewX != viewX)
                            {
                                flags.add(ImgRecvChange.ChangeView);
                                streamInfo.viewX = viewX;
                            }

                            if (streamInfo.viewY != viewY)
                            {
                                flags.add(ImgRecvChange.ChangeView);
                                streamInfo.viewY = viewY;
                            }

                            if (streamInfo.viewW != viewW)
                            {
                                flags.add(ImgRecvChange.ChangeView);
                                streamInfo.viewW = viewW;
                            }

                            if (streamInfo.viewH != viewH)
                            {
                                flags.add(ImgRecvChange.ChangeView);
                                streamInfo.viewH = viewH;
                            }

                            if (streamInfo.rangeEnd != rangeEnd)
                            {
                                flags.add(ImgRecvChange.ChangeRadarRange);
                                streamInfo.rangeEnd = rangeEnd;
                            }

                            if (!streamInfo.name.equals(streamName))
                            {
                                flags.add(ImgRecvChange.ChangeName);
                                streamInfo.name = streamName;
                            }

                            streamInfo.lastSeen = new Date();

                            // The change callback gets every changed field of this stream in one
                            // call per packet.
                            if (!flags.isEmpty() && changeFn != null)
                                changeFn.streamChange(mngrInfo, streamInfo, flags);
                        }
                        else
                        {
                            // Populate a new stream details structure
                            streamInfo = new ImgSendStreamInfo();
                            // version is stored only here. Later packets with another version
                            // neither update it nor flag it.
                            streamInfo.version = version;
                            streamInfo.id = streamID;
                            streamInfo.address = streamAddress;
                            streamInfo.port = streamPort;
                            streamInfo.previewAddress = previewAddress;
                            streamInfo.previewPort = previewPort;
                            streamInfo.flags = streamFlags;
                            streamInfo.width = streamWidth;
                            streamInfo.height = streamHeight;
                            streamInfo.viewX = viewX;
                            streamInfo.viewY = viewY;
                            streamInfo.viewW = viewW;
                            streamInfo.viewH = viewH;
                            streamInfo.rangeEnd = rangeEnd;
                            streamInfo.name = streamName;
                            streamInfo.lastSeen = new Date();
                            // Added only once filled in, under the lock the purge holds to drop an
                            // empty manager, so a manager dropped meanwhile is put back.
                            synchronized (senderInfo)
                            {
                                streamMap.put(streamID, streamInfo);
                                senderInfo.putIfAbsent(mngrInfo, streamMap);
                            }

                            // Callback with the new stream
                            if (newFn != null)
                            {
                                EnumSet<ImgRecvChange> flags = EnumSet.of(ImgRecvChange.NewStream);
                                // Called after the stream is in the map, so the callback can
                                // already find it there.
                                newFn.streamChange(mngrInfo, streamInfo, flags);
                            }
                        }

                        // Next stream
                        ++i;
                    }
                }
                catch (UnknownHostException ex)
                {
                    // Ignore invalid addresses
                }
            }
        }, Type.IMG_SND_MNGR_STATUS);

        // The decoder runs on its own thread from here on, so the handler above may fire before
        // the constructor returns.
        packetDecodeThread = new Thread(pktDecoder);
        packetDecodeThread.start();
        // First run at once, then every 100 ms. The first real purge comes once more than a second
        // has passed since construction.
        purgeTimer.schedule(new purgeTask(), 0, 100);
    }

    public void setAddress(String address, int port) throws UnknownHostException
    {
        // senderInfo is left as it is, so streams heard on the old address expire through the
        // purge once their packets stop.
        pktDecoder.setAddress(address, port);
    }

    public void setAddress(InetAddress address, int port)
    {
        pktDecoder.setAddress(address, port);
    }

    public InetAddress getAddress()
    {
        return pktDecoder.getAddress();
    }

    public int getPort()
    {
        return pktDecoder.getPort();
    }

    public void setCallbackNewStream(StreamFn fn)
    {
        // Callbacks are read each time an event fires, so a new one applies from the next packet
        // or purge; null turns that notification off.
        newFn = fn;
    }

    public void setCallbackExpiredStream(StreamFn fn)
    {
        expiredFn = fn;
    }

    public void setCallbackChangeStream(StreamFn fn)
    {
        changeFn = fn;
    }

    private class purgeTask extends TimerTask
    {
        @Override
        public void run()
        {
            purgeExpiredSenderInfo();
        }
    }

    public void close()
    {
        // Timer.cancel lets a purge already running finish, but schedules no more.
        pktDecoder.close();
        purgeTimer.cancel();
    }

    private void purgeExpiredSenderInfo()
    {
        Date now = new Date();
        // The Calendar instances only convert to milliseconds; nowCal holds the same instant as
        // now.
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(now);

        Calendar lastPurgeCal = Calendar.getInstance();
        lastPurgeCal.setTime(lastPurgeTime);

        Calendar expiredCal = Calendar.getInstance();

        long nowMSecs = nowCal.getTimeInMillis();
        long lastMSecs = lastPurgeCal.getTimeInMillis();
        // With checks every 100 ms, the first check more than 1000 ms after the last purge comes
        // at about 1100 ms. So purges happen roughly every 1.1 s.
        if (nowMSecs - lastMSecs > purgeIntervalMSecs)
        {
            // Loop through manager instances
            Iterator<Map.Entry<ImgSendMngrInfo, ConcurrentHashMap<Integer, ImgSendStreamInfo>>> mngrIt = senderInfo.entrySet().iterator();
            // ConcurrentHashMap iterators are weakly consistent: entries added meanwhile may or
            // may not be visited, and remove through the iterator is allowed.
            while (mngrIt.hasNext())
            {
                Map.Entry<ImgSendMngrInfo, ConcurrentHashMap<Integer, ImgSendStreamInfo>> mngrPair = mngrIt.next();
                ImgSendMngrInfo mngrInfo = mngrPair.getKey();
                Map<Integer, ImgSendStreamInfo> streamMap = mngrPair.getValue();

                // Loop through the streams
                Iterator<Map.Entry<Integer, ImgSendStreamInfo>> streamIt = streamMap.entrySet().iterator();
                while (streamIt.hasNext())
                {
                    Map.Entry<Integer, ImgSendStreamInfo> streamPair = streamIt.next();
                    ImgSendStreamInfo streamInfo = streamPair.getValue();

                    // Unseen for exactly 3000 ms, a stream stays; at 3001 ms it goes. With the
                    // purge period, a stream disappears about 3 to 4.1 s after its last packet.
                    expiredCal.setTime(streamInfo.lastSeen);
                    // A stream unseen for more than expiredIntervalMSecs (3 s) expires.
                    if (nowCal.getTimeInMillis() - expiredCal.getTimeInMillis() > expiredIntervalMSecs)
                    {
                        // The callback runs before removal, so it still finds the stream in the
                        // map.
                        if (expiredFn != null)
                        {
                            EnumSet<ImgRecvChange> flags = EnumSet.of(ImgRecvChange.ExpiredStream);
                            expiredFn.streamChange(mngrInfo, streamInfo, flags);
                        }

                        // Remove the stream
                        streamIt.remove();
                    }
                }

                synchronized (senderInfo)
                {
                    // A manager is dropped as soon as its last stream expires. The lock makes the
                    // emptiness test and the removal one step with respect to the decoder's put
                    // and putIfAbsent.
                    if (streamMap.isEmpty())
                    {
                        // Remove the manager instance
                        mngrIt.remove();
                    }
                }
            }

            // Updated only after a real purge pass, so skipped checks don't restart the interval.
            lastPurgeTime = now;
        }
    }
}
