package spx.packets;

/**
 * Bits of TrackerStatus.flags; test with &, as in flags & LAT_LONG.
 */
public interface TrackerStatusFlags
{
	public static final int LAT_LONG = 0x01;  ///< Latitude and Longitude are valid in this report.
}
