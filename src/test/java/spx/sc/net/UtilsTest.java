/*
 * Checks that Utils converts dotted IPv4 addresses to and from unsigned 32-bit numbers and formats
 * addresses and bandwidth as text.
 */
package spx.sc.net;

import java.net.InetAddress;
import java.util.Locale;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UtilsTest {

    @Test
    public void addresses() throws Exception {
        // 192·2^24 + 168·2^16 + 1·2^8 + 10 = 3232235786.
        assertEquals(3232235786L, Utils.addrToLong("192.168.1.10"));
        assertEquals(4026531841L, Utils.addrToLong("240.0.0.1"));
        assertEquals("240.0.0.1", Utils.formatAddr(4026531841L));
        // The signed bytes -64 and -88 stand for 192 and 168.
        assertEquals("192.168.1.10:4377", Utils.formatAddr(new byte[] {-64, -88, 1, 10}, 4377));
        assertEquals("239.192.43.77", Utils.formatAddr(InetAddress.getByName("239.192.43.77")));
    }

    @Test
    public void bandwidth() {
        Locale saved = Locale.getDefault(Locale.Category.FORMAT);
        // The UK locale fixes the decimal separator as a dot.
        Locale.setDefault(Locale.Category.FORMAT, Locale.UK);
        try {
            // 12345678 is divided by a million and rounded to three places.
            assertEquals("12.346 Mb/s", Utils.formatBandwidth(12345678));
            assertEquals("0.000 Mb/s", Utils.formatBandwidth(0));
        } finally {
            Locale.setDefault(Locale.Category.FORMAT, saved);
        }
    }
}
