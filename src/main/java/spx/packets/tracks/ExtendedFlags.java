/*
 * Single-bit masks tested against Extended.extMask. Bits 0 to 18 each select one optional block,
 * and Extended checks them in ascending bit order, the order the blocks follow one another in a
 * record. CONTINUED sits at bit 31, so as an int it is Integer.MIN_VALUE and sign-extends when
 * widened.
 */
package spx.packets.tracks;

public interface ExtendedFlags
{
	public static final int RADIAL_SPEED    = 1<<0;
	public static final int AGE             = 1<<1;
	public static final int LAT_LONG        = 1<<2;
	public static final int MSG_TIME        = 1<<3;
	public static final int SENSOR_DATA     = 1<<4;
	public static final int ALTITUDE        = 1<<5;
	public static final int FUSION          = 1<<6;
	public static final int SECONDARY       = 1<<7;
	public static final int LAT_LONG_MEAS   = 1<<8;
	public static final int GATE            = 1<<9;
	public static final int CPA             = 1<<10;
	public static final int THREAT          = 1<<11;
	public static final int DESCRIPTION     = 1<<12;
	public static final int ACCEL           = 1<<13;
	public static final int MOTION_STATUS   = 1<<14;
	public static final int EVENT_TIME      = 1<<15;
	public static final int VELOCITY_SD     = 1<<16;
	public static final int IJMS            = 1<<17;
	public static final int MIL2525D        = 1<<18;
	public static final int CONTINUED       = 1<<31;
}
