/*
 * Threat level codes for Threat.level. Named levels occupy 0 to 4 and a user range 10 to 19.
 * Values 5 to 9 and above 19 have no name here.
 */
package spx.packets.tracks;

public interface ThreatLevel
{
	public static final short UNCLASSIFIED = 0;
	public static final short FRIENDLY     = 1;
	public static final short NEUTRAL      = 2;
	public static final short HOSTILE      = 3;
	public static final short CIVILIAN     = 4;
	public static final short USER0        = 10;
	public static final short USER1        = 11;
	public static final short USER2        = 12;
	public static final short USER3        = 13;
	public static final short USER4        = 14;
	public static final short USER5        = 15;
	public static final short USER6        = 16;
	public static final short USER7        = 17;
	public static final short USER8        = 18;
	public static final short USER9        = 19;
}
