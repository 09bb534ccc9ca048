package spx.packets;

/**
 * Bits of Plot.enhancedFlags; each can be set independently.
 */
public interface EnhancedFlags
{

	public static final int RADIAL_SPEED = 0x1;    ///< Radial ground speed is present.
	public static final int SENSOR_SPECIFIC = 0x2; ///< Sensor specific bits are present 
	public static final int SHORELINE = 0x4;       ///< Plot is from a shoreline scan.	
	public static final int IFF = 0x8;             ///< IFF data is present.
}
