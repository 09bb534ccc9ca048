/*
 * Bit masks in bits 0 to 4, small enough to test an unsigned 8-bit flags value.
 */
package spx.packets.tracks;

public interface Flags
{
	public static final short SIMULATED   = 1<<0;
	public static final short TEST        = 1<<1;
	public static final short MANUAL_INIT = 1<<2;
	public static final short ON_GROUND   = 1<<3;
	public static final short FIXED       = 1<<4;
}
