/*
 * Holds the default IPv4 multicast group addresses as dotted-quad strings, all in the 239.x.x.x
 * range, under the same names as the DefaultPorts constants.
 */
package spx.sc.net;

/**
 * A set of default network addresses used by SPx
 * 
 */
@SuppressWarnings("WeakerAccess")
public interface DefaultAddresses {

    public static final String HEARTBEAT = "239.192.43.77";
    public static final String RADAR = "239.192.43.78";
    public static final String VIDEO = "239.192.43.79";
    public static final String REPORTS = "239.192.50.79";
    /**
     * Utils.addrToLong reads the octet "00" as 0.
     */
    public static final String ASTERIX = "239.192.86.00";
    public static final String SAFETY_NET = "239.192.86.50";
    public static final String NMEA = "239.192.101.10";
}
