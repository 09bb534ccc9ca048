package spx.utils;

import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NumberFieldTest {

    /** Text out of the range or not a number is refused as it is entered; empty text gives 0. */
    @Test
    public void keepsItsRange() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                NumberField f = new NumberField(10, 100);
                f.setText("42");
                assertEquals(42, f.getIntValue());
                f.setText("420");
                assertEquals("42", f.getText());
                f.setText("4x");
                assertEquals("42", f.getText());
                f.setMaximum(500);
                assertEquals("42", f.getText());
                f.setText("420");
                assertEquals(420, f.getIntValue());
                f.setText("");
                assertEquals(0, f.getIntValue());
            } catch (java.text.ParseException e) {
                throw new AssertionError(e);
            }
        });
    }
}
