/*
 * Track status codes. Values 5 to 8 have no name here.
 */
package spx.packets.tracks;

public interface Status
{
	public static final int DELETED     = 0x00;
	public static final int PROVISIONAL = 0x01;
	public static final int ESTABLISHED = 0x02;
	public static final int LOST        = 0x03;
	public static final int PLOT        = 0x04;
	public static final int UNKNOWN     = 0x09;
}
