package spx.packets;

/**
 * Single-bit masks for an IFF flags byte. The values match IFFExtFlags one for one.
 */
public interface IFFFlags
{	
	public static final int SPI = 0x1;          ///< Special Position Identifier is set.
	public static final int X = 0x2;            ///< An X is present.
	public static final int MODE_1 = 0x4;       ///< Mode 1 data is present.
	public static final int MODE_1_12BIT = 0x8; ///< 12-bit Mode data is present in Mode 1 data.
	public static final int MODE_2 = 0x10;       ///< Mode 2 data is present.
	public static final int MODE_A = 0x20;       ///< Mode 3/A data is present.
	public static final int MODE_C = 0x40;       ///< Mode C data is present.
	public static final int UNCERTAIN = 0x80;    ///< Mode data is unreliable.
}
