package spx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

import org.junit.Test;

public class IPAddressFormatterFactoryTest {

    @Test
    public void acceptsDottedAddressesAndRefusesOtherText() throws ParseException {
        JFormattedTextField field = new JFormattedTextField();
        field.setFormatterFactory(new IPAddressFormatterFactory());
        for (String address : new String[] {"172.16.1.10", "0.0.0.0", "255.255.255.255"}) {
            field.setText(address);
            field.commitEdit();
            assertEquals(address, field.getValue());
        }
        for (String text : new String[] {"", "10.0.0", "10.0.0.5.1", "10.0.0.256", "10.0.0.x", "a.b.c.d", "10.0.0.05"}) {
            field.setText(text);
            try {
                field.commitEdit();
                fail("accepted \"" + text + "\"");
            } catch (ParseException expected) {
                assertEquals("255.255.255.255", field.getValue());
            }
        }
    }
}
