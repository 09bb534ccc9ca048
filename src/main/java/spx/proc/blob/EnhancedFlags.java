package spx.proc.blob;

/**
 * Enhanced flag constants for the extended flags field associated with each Object in Blobs.
 * 
 * @see Object
 *
 */
@SuppressWarnings("WeakerAccess")
public class EnhancedFlags {
    /**
     * Single-bit values, so flags combine with | and test with &.
     */
    public static final int RADIAL_SPEED =      0x01;
    public static final int SENSOR_SPECIFIC =   0x02;
    public static final int SHORELINE =         0x04;
}
