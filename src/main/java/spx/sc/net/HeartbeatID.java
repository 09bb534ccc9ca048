/*
 * Holds application ID values for the unsigned 16-bit appId field that Heartbeat reads. Each value
 * is a single bit: the upper group uses bits 12 to 15 and the lower group bits 0 to 9.
 */
package spx.sc.net;

/**
 * Set of Heartbeat IDs
 * 
 * @see Heartbeat
 *
 */
@SuppressWarnings("WeakerAccess")
public interface HeartbeatID {
    
    public static final int SERVER =        0x1000;
    public static final int AV_SERVER =     0x2000;
    public static final int RDR =           0x4000;
    public static final int Monitor =       0x8000;

    /**
     * The two groups share no bit, so SERVER | TRACKING gives 0x1010 and either part comes back by
     * masking.
     */
    public static final int DISPLAY =           1;
    public static final int SCAN_CONV =         2;
    public static final int DISTRIBUTION =      4;
    public static final int RECORDING =         8;
    public static final int TRACKING =         16;
    public static final int FUSION =           32;
    public static final int DIST_IMAGES =      64;
    public static final int SAFETY_NET =      128;
    public static final int SCREEN_REC =      256;
    public static final int TRACK_CONVERSION =512;
}
