package spx.packets;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Decoder for an AV_INFO message body. Fields are read in declaration order from big-endian bytes,
 * which is ByteBuffer's default order, so moving a read changes the wire layout.
 */
public class AVInfo
{
	// [UInt32]  uiAddress;        ///< @m_readonly Address sending camera
	// [UInt16]  uiStreamPort;     ///< @m_readonly Local port to play stream from
	// [UInt16]  uiClientPort;     ///< @m_readonly Local port for the client audio/video control socket
	// [UInt32]  uiReserved3;      ///< @m_private 
	// [UInt32]  uiReserved4;      ///< @m_private 
	// [UInt32]  uiAvgLatency;     ///< @m_readonly Average network packet latency, in usecs
	// [UInt32]  uiMinLatency;     ///< @m_readonly Minimum network packet latency, in usecs
	// [UInt32]  uiMaxLatency;     ///< @m_readonly Maximum network packet latency, in usecs
	// [UInt32]  uiNetworkLoss;    ///< @m_readonly Network loss, as a percentage
	// [UInt32]  uiDropped;        ///< @m_readonly Number of dropped frames, since the start of the stream session 
	// [UInt32]  uiReserved10;     ///< @m_private 
	// [UInt32]  uiReserved11;     ///< @m_private 
	// [UInt32]  uiReserved12;     ///< @m_private 
	// [UInt32]  uiCapTimeSecs;    ///< @m_readonly The capture time of the last frame, in seconds
	// [UInt32]  uiCapTimeUsecs;   ///< @m_readonly The capture time of the last frame, in microseconds
	// [UInt32]  uiReserved15;     ///< @m_private 
	// [UInt32]  uiReserved16;     ///< @m_private 
	// [UInt16]  uiDataId;         ///< @m_readonly Set by the RTSP or Metadata TCP server.
	// [UInt16]  uiNumIntervals;   ///< @m_readonly The number of AVProcInfos in the array
	// [UInt32]  uiReserved19;     ///< @m_private
	// [UInt32]  uiReserved20;     ///< @m_private
	// [T_AVProcInfoList]  procInfoList     ///< @m_readonly Encodes processing information from various stages of the video pipeline\n
    public long address = 0;
    public int streamPort = 0;
    public int clientPort = 0;
    public long reserved3 = 0;
    public long reserved4 = 0;
    public long avgLatency = 0;
    public long minLatency = 0;
    public long maxLatency = 0;
    public long networkLoss = 0;
    public long droppedPackets = 0;
    public long reserved10 = 0;
    public long reserved11 = 0;
    public long reserved12 = 0;
    public long capTimeSecs = 0;
    public long capTimeUsecs = 0;
    public long reserved15 = 0;
    public long reserved16 = 0;
    public int dataId = 0;
    public int numIntervals;
    public long reserved19 = 0;
    public long reserved20 = 0;
    
    /**
     * Only the byte[] constructor fills this list. It stays empty after the no-argument
     * constructor, or when fewer than 32 bytes follow the 76-byte fixed part.
     */
    public ArrayList<AVProcInfo> procInfo = new ArrayList<AVProcInfo>();

    // Array (AVProcInfo) of processing elements from various stages of the video pipeline
	// [UInt32]  uiProcess;        ///< @m_readonly The process to time.  Defined by AVProcess enum
	// [UInt32]  uiIntervalMsecs;  ///< @m_readonly How long it takes - interval, in msecs
	// [UInt32]  uiDroppedPackets; ///< @m_readonly The number of packets that were dropped, from this stage of the video pipeline
	// [UInt32]  uiReserved4;      ///< @m_private
	// [UInt32]  uiReserved5;      ///< @m_private
	// [UInt32]  uiReserved6;      ///< @m_private
	// [UInt32]  uiReserved7;      ///< @m_private
	// [UInt32]  uiReserved8;      ///< @m_private
    public class AVProcInfo
    {
    	/**
    	 * This is a non-static inner class, so each instance belongs to an enclosing AVInfo and
    	 * cannot be created without one.
    	 */
    	public AVProcInfo(long proc, long msecs, long dropped, long res4, long res5,	long res6, long res7, long res8)
    	{
    		process = proc;
    		intervalMsecs = msecs;
    		procDroppedPackets = dropped;
    		reserved4 = res4;
    		reserved5 = res5;
    		reserved6 = res6;
    		reserved7 = res7;
    		reserved8 = res8;
    	}
    	
    	// Values are unsigned on the wire, but Java has no unsigned, thus long
    	public long process;
    	public long intervalMsecs;
    	public long procDroppedPackets;
    	public long reserved4 = 0;
    	public long reserved5 = 0;
    	public long reserved6 = 0;
    	public long reserved7 = 0;
    	public long reserved8 = 0;
    }
    
	
    public AVInfo()
	{	
	}
	
	/**
	 * The fixed part is 76 bytes: a 32-bit address, two 16-bit ports, fourteen 32-bit words, two
	 * 16-bit fields and two more words. A shorter buffer throws BufferUnderflowException.
	 */
	public AVInfo(byte[] buffer)
	{
        ByteBuffer byteBuf = ByteBuffer.wrap(buffer);
        
        // Read in the values, use bitmasks to cater for Java unsigned short = signed
		address=byteBuf.getInt() & 0xffffffffL;
        // Masking turns the sign-extended short into its unsigned value. For example, bytes 0xFF
        // 0xFE give 65534 rather than -2.
        streamPort=byteBuf.getShort() & 0xffff;
        clientPort=byteBuf.getShort() & 0xffff;
        
        // The mask must be a long literal. An int mask would keep the sign extension, so
        // 0xFFFFFFFF on the wire becomes 4294967295 only because of the L.
        reserved3=byteBuf.getInt() & 0xffffffffL;
        reserved4=byteBuf.getInt() & 0xffffffffL;
        avgLatency=byteBuf.getInt() & 0xffffffffL;
        minLatency=byteBuf.getInt() & 0xffffffffL;
        maxLatency=byteBuf.getInt() & 0xffffffffL;
        networkLoss=byteBuf.getInt() & 0xffffffffL;
        droppedPackets=byteBuf.getInt() & 0xffffffffL;

        reserved10=byteBuf.getInt() & 0xffffffffL;
        reserved11=byteBuf.getInt() & 0xffffffffL;
        reserved12=byteBuf.getInt() & 0xffffffffL;
        capTimeSecs=byteBuf.getInt() & 0xffffffffL;
        capTimeUsecs=byteBuf.getInt() & 0xffffffffL;
        reserved15=byteBuf.getInt() & 0xffffffffL;
        reserved16=byteBuf.getInt() & 0xffffffffL;
        dataId=byteBuf.getShort() & 0xffff;
        // This count does not bound the loop below. The number of entries comes from the bytes
        // left in the buffer.
        numIntervals=byteBuf.getShort() & 0xffff;
        
        reserved19=byteBuf.getInt() & 0xffffffffL;
        reserved20=byteBuf.getInt() & 0xffffffffL;
        
        //read the proc Info
        while ( byteBuf.remaining() >= 8*4)
        {
        	// Each entry is eight 32-bit words, 32 bytes. The loop stops when fewer than 32 bytes
        	// remain, so a 76+70 byte buffer yields two entries and ignores the last 6 bytes.
        	long process = byteBuf.getInt() & 0xffffffffL;
        	long intervalMsecs = byteBuf.getInt() & 0xffffffffL;
        	long procDroppedPackets = byteBuf.getInt() & 0xffffffffL;
        	long reservedP4 = byteBuf.getInt() & 0xffffffffL;
        	long reservedP5 = byteBuf.getInt() & 0xffffffffL;
        	long reservedP6 = byteBuf.getInt() & 0xffffffffL;
        	long reservedP7 = byteBuf.getInt() & 0xffffffffL;
        	long reservedP8 = byteBuf.getInt() & 0xffffffffL;
        	
        	// Entries are appended in wire order.
        	procInfo.add(new AVProcInfo(process, intervalMsecs, procDroppedPackets, reservedP4, reservedP5, reservedP6, reservedP7, reservedP8));
        }
	}
}
