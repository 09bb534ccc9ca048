/*
 * Holds default port numbers as ints, most named to match a DefaultAddresses constant.
 */
package spx.sc.net;

/**
 * A set of default network ports used by SPx.
 * 
 */
@SuppressWarnings("WeakerAccess")
public interface DefaultPorts {

    /**
     * The values are not unique: SERVER and HEARTBEAT share 4377, and DISPLAY and RADAR share
     * 4378.
     */
    public static final int SERVER = 4377;
    public static final int DISPLAY = 4378;
    public static final int HEARTBEAT = 4377;
    public static final int RADAR = 4378;
    public static final int VIDEO = 4379;
    public static final int REPORTS = 5079;
    public static final int ASTERIX = 8600;
    public static final int SAFETY_NET = 8650;
    public static final int WEB_INTERFACE = 8080;
    public static final int NMEA = 10110;
}
