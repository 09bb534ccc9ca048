package spx.packets;

/**
 * Bit masks that combine with OR; for example, MODE_3A | MODE_C = 0xC.
 */
public interface IFFConfFlags
{

	public static final int MODE_1 = 0x1;       ///< The IFF data contained Mode 1 data.
	public static final int MODE_2 = 0x2;       ///< The IFF data contained Mode 2 data.
	public static final int MODE_3A = 0x4;      ///< The IFF data contained Mode 3A data.
	public static final int MODE_C = 0x8;       ///< The IFF data contained Mode C data.
}
