/*
 * Checks that Sensor maps bit values to names and names back to bits, including mixes of bits, a
 * bit with no name, and a name with no single bit.
 */
package spx.packets.tracks;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SensorTest {

    @Test
    public void namesAndBits() {
        // 2147483648 is bit 31, which does not fit in an int, so it is passed as a long.
        assertEquals("Other", Sensor.toString(2147483648L));
        assertEquals(2147483648L, Sensor.fromString("Other"));
        assertEquals("AIS", Sensor.toString(Sensor.AIS));
        assertEquals(Sensor.USER, Sensor.fromString("User"));
        assertEquals("Combined", Sensor.toString(Sensor.PRIMARY | Sensor.IFF));
        assertEquals("Multiple", Sensor.toString(Sensor.AIS | Sensor.ADSB));
        assertEquals("Unknown", Sensor.toString(0x20));
        assertEquals(0, Sensor.fromString("Combined"));
    }
}
