/*
 * Declares heartbeat ID bit values: four category bits from 0x1000 to 0x8000 and ten single-bit
 * values from 0x0001 to 0x0200. No two share a bit, so any of them can be OR-ed into one int
 * without overlap.
 */
package spx.net;

public class HeartbeatID
{
    // Common Services IDs
    public static final int SERVER       = 0x1000;
    public static final int AV_SERVER    = 0x2000;
    public static final int RDR          = 0x4000;
    public static final int MONITOR      = 0x8000;

    public static final int DISPLAY      = 0x0001;
    public static final int SCAN_CONV    = 0x0002;
    public static final int DISTRIBUTION = 0x0004;
    public static final int RECORDING    = 0x0008;
    public static final int TRACKING     = 0x0010;
    public static final int FUSION       = 0x0020;
    public static final int DIST_IMAGES  = 0x0040;
    public static final int SAFETY_NET   = 0x0080;
    public static final int SCREEN_REC   = 0x0100;
    public static final int TRACK_CONVERSION   = 0x0200;
}
