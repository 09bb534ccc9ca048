package spx.packets;

import java.nio.ByteBuffer;

import spx.utils.StringUtils;

/**
 * Region block of an alert-logic message: the name string followed by fifteen 4-byte fields, 60
 * bytes.
 */
public class AlertLogicRegion
{
	// [String]	name;					///< The region name.                                                         
	// [UInt32]	reporterType;			///< Defined by T_SPxAlertReporterType enum
	// [UInt32]	reporterID;				///< For plots this is sensorID.  For fused tracks it is 0
	// [UInt32]	targetID;				///< For plots this is trackID.
	// [Bool]		isRangeAziValid;		///< Is range azimuth information valid for the target?
	// [Float32]		rangeMetres;			///< Range distance to the plot's location from a target, in meters
	// [Float32]		aziDegs;				///< Azimuth direction to the plot's location from a target, in degrees
	// [Bool]		isLatLongValid;			///< Is latitude longitude information valid for the target?
	// [Float32]		latDegs;				///< Latitude,  in degs
	// [Float32]		longDegs;				///< Longitude, in degs
	// [Float32]		courseDegs;				///< Course direction, in degs, 0=north, 180=south
	// [Float32]		speedMps;				///< Speed, in ms/sec
	// [UInt32]	reserved3_3;
	// [UInt32]	reserved3_4;
	// [UInt32]	reserved3_5;
	
	public String regionName = new String();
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
	public long reserved76 = 0;
	public long reserved80 = 0;
	public long reserved84 = 0;
	
	public AlertLogicRegion()
	{
		
	}

	public AlertLogicRegion(byte[] buffer)
	{
		this(ByteBuffer.wrap(buffer));
	}
	
	public AlertLogicRegion(ByteBuffer byteBuf)
	{
		regionName = StringUtils.getNullTerminatedString(byteBuf, 32);
		
		reporterType = byteBuf.getInt()&0xffffffffL;
		
		reporterID = byteBuf.getInt()&0xffffffffL;
		targetID = byteBuf.getInt()&0xffffffffL;
		// A bool is a whole 32-bit word on the wire, and any non-zero value reads as true.
		isRangeAziValid= (byteBuf.getInt()&0xffffffffL) != 0;
		// Range, azimuth and the lat/long fields are read even when their valid flag is false, so
		// later blocks stay aligned. Check the flag before using them.
		rangeMetres= byteBuf.getFloat();
		aziDegs= byteBuf.getFloat();
		isLatLongValid= (byteBuf.getInt()&0xffffffffL) != 0;
		latDegs = byteBuf.getFloat();
		longDegs= byteBuf.getFloat();
		courseDegs= byteBuf.getFloat();
		speedMps= byteBuf.getFloat();
		reserved76 = byteBuf.getInt()&0xffffffffL;
		reserved80 = byteBuf.getInt()&0xffffffffL;
		reserved84 = byteBuf.getInt()&0xffffffffL;
	}
}
