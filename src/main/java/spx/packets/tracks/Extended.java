/*
 * Decodes one extended track record from a ByteBuffer at its current position, in the buffer's
 * byte order. It reads a Normal record first, then an unsigned 32-bit size and an unsigned 32-bit
 * mask. Each ExtendedFlags bit set in that mask adds one optional block, read straight after the
 * previous one. Blocks must be read in ascending bit order because the record carries no offsets.
 * Absent blocks leave their fields at the declared defaults, so a caller tells them apart only by
 * testing extMask.
 */
package spx.packets.tracks;

import java.nio.ByteBuffer;

import spx.utils.StringUtils;

public class Extended
{
	public Extended() {}
	/**
	 * A wrapped array reads big-endian from offset 0.
	 */
	public Extended( byte buffer[] )
	{
		this( ByteBuffer.wrap( buffer ) );
	}
	
	@SuppressWarnings( "unused" )
	public Extended( ByteBuffer byteBuf )
	{
		this.norm = new Normal( byteBuf );
		// Masking the sign-extended int keeps the value unsigned: raw 0xFFFFFFFF becomes
		// 4294967295L, not -1.
		this.netSize = (byteBuf.getInt( ) & 0xffffffffl);
		this.extMask = (byteBuf.getInt( ) & 0xffffffffl);
		// The mask is a long and the flag constants are ints, so the AND widens each flag and is
		// positive exactly when that bit is set.
		if ((this.extMask & ExtendedFlags.RADIAL_SPEED) > 0){
			this.radialSpeedMps = byteBuf.getFloat();
			this.radialSpeedSD = byteBuf.getFloat();
		}
		if ((this.extMask & ExtendedFlags.AGE) > 0){
			this.age = byteBuf.getInt() & 0xffffffffl;
		}
		if ((this.extMask & ExtendedFlags.LAT_LONG) > 0){
			this.latDegs = byteBuf.getFloat();
			this.longDegs = byteBuf.getFloat();
		}
		if ((this.extMask & ExtendedFlags.MSG_TIME) > 0){
			this.msgTimeSecs = byteBuf.getInt() & 0xffffffffl;
			this.msgTimeUsecs = byteBuf.getInt() & 0xffffffffl;
		}
		if ((this.extMask & ExtendedFlags.SENSOR_DATA) > 0){
			this.sensorDataBytes = byteBuf.getInt() & 0xffffffffl;
			// The copy length is the smaller of the declared count and the bytes left. For
			// example, 100 declared with 40 remaining gives a 40-byte array, so get cannot
			// underflow. The min of a long and an int fits the int cast.
			this.sensorSpecificData = new byte[(int)Math.min( this.sensorDataBytes, byteBuf.remaining() )];
			byteBuf.get( this.sensorSpecificData, 0, this.sensorSpecificData.length );
		}
		if ((this.extMask & ExtendedFlags.ALTITUDE) > 0){
			this.altitudeMetres = byteBuf.getFloat();
		}
		if ((this.extMask & ExtendedFlags.FUSION) > 0){
			this.fusion = new Fusion(byteBuf);
		}
		if ((this.extMask & ExtendedFlags.SECONDARY) > 0){
			this.secondary = new Secondary(byteBuf);
		}
		if ((this.extMask & ExtendedFlags.LAT_LONG_MEAS) > 0){
			this.latDegsMeas = byteBuf.getFloat();
			this.longDegsMeas = byteBuf.getFloat();
		}
		if ((this.extMask & ExtendedFlags.GATE) > 0){
			this.gateStartRangeMetres = byteBuf.getFloat();
			this.gateEndRangeMetres = byteBuf.getFloat();
			this.gateStartAziDegs= byteBuf.getFloat();
			this.gateEndAziDegs = byteBuf.getFloat();
		}
		if ((this.extMask & ExtendedFlags.CPA) > 0){
			this.cpaMetres = byteBuf.getFloat();
			this.tcpaSecs = byteBuf.getFloat();
		}
		if ((this.extMask & ExtendedFlags.THREAT) > 0){
			this.threat = new Threat(byteBuf);
		}
		if ((this.extMask & ExtendedFlags.DESCRIPTION) > 0){
			// The unsigned 16-bit length precedes the text and is the size handed to
			// StringUtils.getNullTerminatedString.
			int descNetSize = byteBuf.getShort() & 0xffff;
			this.description = StringUtils.getNullTerminatedString(byteBuf, descNetSize);
		}
		if ((this.extMask & ExtendedFlags.ACCEL) > 0){
			this.accelMps = byteBuf.getFloat();
			this.turnRateDps = byteBuf.getFloat();
		}
		if ((this.extMask & ExtendedFlags.MOTION_STATUS) > 0){
			this.motionStatus = byteBuf.getShort() & 0xffff;
			// The second 16-bit word is read only so the next block starts at the right offset.
			int motionReserved = byteBuf.getShort() & 0xffff;
		}
		if ((this.extMask & ExtendedFlags.EVENT_TIME) > 0){
			this.eventTimeSecs = byteBuf.getInt() & 0xffffffffl;
			this.eventTimeUsecs = byteBuf.getInt() & 0xffffffffl;
		}
		if ((this.extMask & ExtendedFlags.VELOCITY_SD) > 0){
			this.speedSD = byteBuf.getFloat();
			this.courseSD = byteBuf.getFloat();
		}
		if ((this.extMask & ExtendedFlags.IJMS) > 0){
		    // The code occupies a fixed 4-byte field.
		    this.IJMSCode = StringUtils.getNullTerminatedString( byteBuf, 4 );
		}
        if ((this.extMask & ExtendedFlags.MIL2525D) > 0){
            this.MIL2525DIdentity      = (short)(byteBuf.get() & 0xff);
            this.MIL2525DSet           = (short)(byteBuf.get() & 0xff);
            this.MIL2525DEntity        = (short)(byteBuf.get() & 0xff);
            this.MIL2525DEntityType    = (short)(byteBuf.get() & 0xff);
            this.MIL2525DEntitySubtype = (short)(byteBuf.get() & 0xff);
            this.MIL2525DModifier1     = (short)(byteBuf.get() & 0xff);
            this.MIL2525DModifier2     = (short)(byteBuf.get() & 0xff);
            // padding byte
            byte dummy = byteBuf.get();
        }
	}
	
	/**
	 * The defaults are non-null objects, so an absent block reads as zeroed values, not null. The
	 * exception is sensorSpecificData, which stays null.
	 */
	public Normal   norm              = new Normal();
	public long     netSize           = 0;
	public long     extMask           = 0;
	public float    radialSpeedMps    = 0;
	public float    radialSpeedSD     = 0;
	public long     age               = 0;
	public float    latDegs           = 0;
	public float    longDegs          = 0;
	public long     msgTimeSecs       = 0;
	public long     msgTimeUsecs      = 0;
	public long     sensorDataBytes   = 0;
	public byte     sensorSpecificData[] = null;
	public float    altitudeMetres    = 0;
	public Fusion   fusion            = new Fusion();
	public Secondary secondary         = new Secondary();
	public float    latDegsMeas       = 0;
	public float    longDegsMeas      = 0;
	public float    gateStartRangeMetres      = 0;
	public float    gateEndRangeMetres        = 0;
	public float    gateStartAziDegs    = 0;
	public float    gateEndAziDegs    = 0;
	public float    cpaMetres         = 0;
	public float    tcpaSecs          = 0;
	public Threat   threat            = new Threat();
	public String   description = new String();
	public float    accelMps          = 0;
	public float    turnRateDps       = 0;
	public int      motionStatus      = 0;
	public long     eventTimeSecs        = 0;
	public long     eventTimeUsecs       = 0;
	public float    speedSD           = 0;
	public float    courseSD          = 0;
    public String   IJMSCode          = new String();
    public short    MIL2525DIdentity      = 0;
    public short    MIL2525DSet           = 0;
    public short    MIL2525DEntity        = 0;
    public short    MIL2525DEntityType    = 0;
    public short    MIL2525DEntitySubtype = 0;
    public short    MIL2525DModifier1     = 0;
    public short    MIL2525DModifier2     = 0;

}
