package spx.packets;

/**
 * Single-bit mask; test it with & against a flags value rather than with ==.
 */
public interface BlobFlags
{
	public static final int NONQUAL = 0x1;	///< The plot does not qualify as a tracked target.
}
