package spx.packets;

import java.nio.ByteBuffer;

/**
 * A fixed 64-byte block of sixteen 4-byte fields. The numeric suffix of each reserved field is its
 * byte offset; for example, reserved52 follows tcpaSecs at 48.
 */
public class AlertLogicCpa
{
	// [UInt32]	reporterType;				///< Defined by T_SPxAlertReporterType enum
	// [UInt32]	reporterID;			///< For plots this is sensorID.  For fused tracks it is 0
	// [UInt32]	targetID;			///< For plots this is trackID.
	// [Bool]			isRangeAziValid;	///< Is range azimuth information valid for the target?
	// [Float32]			rangeMetres;		///< Range distance to the plot's location from a target, in meters
	// [Float32]			aziDegs;			///< Azimuth direction to the plot's location from a target, in degrees
	// [Bool]			isLatLongValid;		///< Is latitude longitude information valid for the target?
	// [Float32]			latDegs;			///< Latitude,  in degs
	// [Float32]			longDegs;			///< Longitude, in degs
	// [Float32]			courseDegs;			///< Course direction, in degs, 0=north, 180=south
	// [Float32]			speedMps;			///< Speed, in ms/sec
	// [Float32]			cpaMetres;          ///< Closest distance to a target, in meters 
	// [Float32]			tcpaSecs;           ///< Time until the CPA occurs, 0 means the CPA has already occurred, in seconds
	// [UInt32]	reserved4_3;
	// [UInt32]	reserved4_4;
	// [UInt32]	reserved4_5;
	
	public long reporterType = 0;
	public long reporterID = 0;
	public long targetID = 0;
	public boolean isRangeAziValid = false;
	public float rangeMetres = 0;
	public float aziDegs = 0;
	public boolean isLatLongValid = false;
	public float latDegs = 0;
	public float longDegs = 0;
	public float courseDegs = 0;
	public float speedMps = 0;
	public float cpaMetres = 0;
	public float tcpaSecs = 0;
	public long reserved52 = 0;
	public long reserved56 = 0;
	public long reserved60 = 0;
	
	public AlertLogicCpa()
	{
		
	}
	
	public AlertLogicCpa(byte[] buffer)
	{
		this(ByteBuffer.wrap(buffer));
	}
	
	/**
	 * Reads from the current position, which AlertLogic leaves just after the last region block
	 * present.
	 */
	public AlertLogicCpa(ByteBuffer byteBuf)
	{
		reporterType = byteBuf.getInt()&0xffffffffL;
		reporterID = byteBuf.getInt()&0xffffffffL;
		targetID = byteBuf.getInt()&0xffffffffL;
		// A bool occupies a full 32-bit word, and any non-zero value reads as true.
		isRangeAziValid = (byteBuf.getInt()&0xffffffffL) != 0;
		// Range and azimuth are meaningful only when isRangeAziValid is true. They are read either
		// way so the position stays in step.
		rangeMetres = byteBuf.getFloat();
		aziDegs = byteBuf.getFloat();
		isLatLongValid = (byteBuf.getInt()&0xffffffffL) != 0;
		// Latitude and longitude are read even when isLatLongValid is false; check that flag
		// before use.
		latDegs = byteBuf.getFloat();
		longDegs = byteBuf.getFloat();
		courseDegs = byteBuf.getFloat();
		speedMps = byteBuf.getFloat();
        cpaMetres = byteBuf.getFloat();
        tcpaSecs = byteBuf.getFloat();
        reserved52 = byteBuf.getInt()&0xffffffffL;
        reserved56 = byteBuf.getInt()&0xffffffffL;
        reserved60 = byteBuf.getInt()&0xffffffffL;
	}
}
