/*
 * Threat type codes for Threat.type, numbered 0 to 6.
 */
package spx.packets.tracks;

public interface ThreatType
{
	public static final short UNKNOWN = 0;
	public static final short CAR     = 1;
	public static final short TRUCK   = 2;
	public static final short HELO    = 3;
	public static final short PLANE   = 4;
	public static final short MAN     = 5;
	public static final short ARMVECH = 6;
}
