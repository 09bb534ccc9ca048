package spx.utils;

/**
 * SPxSystemModel types used in system status heartbeat.
 * 
 * @see Heartbeat
 *
 */
@SuppressWarnings("WeakerAccess")
public interface SourceType {

    /**
     * Codes for Heartbeat.sourceType, read from one byte. Values 7 to 9 are unassigned here, and
     * UNKNOWN is the largest unsigned byte value.
     */
    public static final short   NETWORK =           0;
    public static final short   TEST =              1;
    public static final short   REPLAY =            2;
    public static final short   Scenario =          3;
    public static final short   HARDWARE =          4;   // hardware has been / will be acquired
    public static final short   EXTERNAL =          5;  // externally acquired data -- driven by SPxSharedMemory or UNIX process
    public static final short   SIMULATOR =         6;  // Provided by Radar Simulator
    public static final short   SYNC_COMBINE =      10; // SPxSyncCombine
    public static final short   UNKNOWN =           255;
}
