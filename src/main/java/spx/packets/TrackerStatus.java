package spx.packets;

import java.nio.ByteBuffer;

/**
 * Fixed 64-byte tracker status body, read big-endian in declaration order. The numeric suffix of
 * each reserved field is its byte offset; for example, reserved48 follows sourceStatus at 44.
 */
public class TrackerStatus 
{
	// [UInt32] 	reportType;			///< The type of tracker which sent this message.
	// [UInt32] 	reportExtFlags;		///< Bit flags which define the detailed report type.
	// [UInt16] 	numTracks;			///< The number of tracks produced by the tracker for this update.
	// [UInt16] 	numClusters;		///< The number of clusters used by the tracker for this update.
	// [UInt16] 	numHypotheses;		///< The number of hypotheses used by the tracker for this update.
	// [UInt16] 	numTrackLinks;		///< The number of extra track links produced by the tracker for this update.
	// [UInt32] 	numMeasAccepted;	///< Measurement accepted since the last report.
	// [UInt32] 	numMeasRejected;	///< Measurement rejected since the last report.

	// [Float32]	updatePeriod;		///< The tracker's configured update period or 0 if unknown.
	// [UInt16] 	overloadFlags;		///< Bit flags which shows whether or not the tracker is overloaded. The meaning of this
    ///< depends upon the tracker being used.
	// [UInt8] 	senderID;			///< Tracker ID associated with this report.
	// [UInt8] 	flags;				///< Flags that describe the validity of this message. See ::E_TrackerStatusFlags for definitions.
	// [UInt32] 	serverVersion;		///< The version of the SPx server.
	// [Float32]	sensorLatDegs;       ///< The sensor latitude, in degs
	// [Float32]	sensorLongDegs;      ///< The sensor longitude, in degs
    // [UInt32] 	sourceStatus;
	// [UInt32] 	reserved12;
	// [UInt32] 	reserved13;
	// [UInt32] 	reserved14;
	// [UInt32] 	reserved15;


	public long reportType = 0;
	public long reportExtFlags = 0;
	public int numTracks = 0;
	public int numClusters = 0;
	public int numHypotheses = 0;
	public int numTrackLinks = 0;
	public long numMeasAccepted = 0;
	public long numMeasRejected = 0;
	public float updatePeriod = 0;
	public int overloadFlags = 0;
	public short senderID = 0;
	public short flags = 0;
	public long serverVersion = 0;
	public float sensorLatDegs = 0;
	public float sensorLongDegs = 0;
	public long sourceStatus = 0;
	public long reserved48 = 0;
	public long reserved52 = 0;
	public long reserved56 = 0;
	public long reserved60 = 0;
	
	
	public TrackerStatus()
	{
		
	}
	
	/**
	 * Throws BufferUnderflowException if fewer than 64 bytes are given; bytes past 64 are ignored.
	 */
	public TrackerStatus(byte[] buffer)
	{
        ByteBuffer byteBuf = ByteBuffer.wrap(buffer);
        
        // Read in the values, use bitmasks to cater for Java unsigned short = signed
        reportType=byteBuf.getInt() & 0xffffffffL;
        reportExtFlags=byteBuf.getInt() & 0xffffffffL;
        // Four 16-bit counts, each masked to 0..65535. Together they take 8 bytes, so
        // numMeasAccepted starts at offset 16.
        numTracks=byteBuf.getShort() & 0xffff;
        numClusters=byteBuf.getShort() & 0xffff;
        numHypotheses=byteBuf.getShort() & 0xffff;
        numTrackLinks=byteBuf.getShort() & 0xffff;
        numMeasAccepted=byteBuf.getInt() & 0xffffffffL;
        numMeasRejected=byteBuf.getInt() & 0xffffffffL;
        updatePeriod=byteBuf.getFloat();
        // The 16-bit overloadFlags and the two single-byte fields fill one word, keeping
        // serverVersion at offset 32.
        overloadFlags=byteBuf.getShort()&0xffff;
        senderID=(short)(byteBuf.get()&0xff);
        flags=(short)(byteBuf.get()&0xff);
        serverVersion=byteBuf.getInt()&0xffffffffL;
        // Read whether or not they are valid; trust them only when flags has
        // TrackerStatusFlags.LAT_LONG set.
        sensorLatDegs=byteBuf.getFloat();
        sensorLongDegs=byteBuf.getFloat();
        sourceStatus=byteBuf.getInt()&0xffffffffL;
        reserved48=byteBuf.getInt() & 0xffffffffL;
        reserved52=byteBuf.getInt() & 0xffffffffL;
        reserved56=byteBuf.getInt() & 0xffffffffL;
        reserved60=byteBuf.getInt() & 0xffffffffL;
	}
}
