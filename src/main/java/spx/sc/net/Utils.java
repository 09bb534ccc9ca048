package spx.sc.net;

import java.net.InetAddress;

/**
 * Utility functions for handling network addresses and ports
 *
 */
@SuppressWarnings("WeakerAccess")
public class Utils {

    /**
     * Format bits per second as Mbits/sec
     *
     * @param bitsPerSec Bitrate in bits per second
     * @return String showing the bandwidth in Mbits/s
     */
    public static String formatBandwidth(long bitsPerSec) {

        // Divides by 10^6, not 2^20, so 12345678 gives "12.346 Mb/s". The decimal separator
        // follows the default locale.
        return String.format("%.3f Mb/s", bitsPerSec / 1000000.0);
    }

    public static String formatAddr(InetAddress address) {
        return formatAddr(address.getAddress());
    }
    public static String formatAddr(long address) {
        return formatAddr(addressLongToByteArray(address));
    }
    /**
     * Prints only bytes 0 to 3, each masked to 0..255; shorter arrays throw.
     */
    public static String formatAddr(byte[] address) {
        return String.format("%d.%d.%d.%d",
                bToI(address[0]), bToI(address[1]), bToI(address[2]), bToI(address[3]));
    }
    public static String formatAddr(InetAddress address, int port) {
        return String.format("%s:%d", formatAddr(address), port);
    }
    public static String formatAddr(long address, int port) {
        return String.format("%s:%d", formatAddr(address), port);
    }
    public static String formatAddr(byte[] address, int port) {
        return String.format("%s:%d", formatAddr(address), port);
    }

    /**
     * Converts an IP address String to the Long representation.
     *
     * @param addr the address to convert
     * @return the long representing the byte data from the parameter.
     */
    public static long addrToLong(String addr) {
        final String[] addrParts = addr.split("\\.");
        long number = 0;
        for (int i = 0; i < addrParts.length; i++) {
            int power = 3 - i;
            // Octets above 255 wrap around
            int part = Integer.parseInt(addrParts[i]) % 256;
            // An octet of 300 becomes 44.
            number += part * Math.pow(256, power);
        }

        return number;
    }

    /**
     * Converts an IP address from the long representation to a byte array
     *
     * @param address the long representation of the address
     * @return the byte array
     */
    public static byte[] addressLongToByteArray(final long address) {
        final byte[] addrBytes = new byte[4];

        for (int i = 0; i < 4; i++) {
            // Takes the low 32 bits, high byte first. So 3232235786 gives {192, 168, 1, 10},
            // stored as signed bytes {-64, -88, 1, 10}.
            addrBytes[i] = (byte) ((address >> (8 * (3 - i))) & 0xFF);
        }
        return addrBytes;
    }

    private static int bToI(byte b) {
        return b & 0xff;
    }

    private Utils() {}
}
