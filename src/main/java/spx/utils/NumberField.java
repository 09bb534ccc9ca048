package spx.utils;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * A JFormattedTextField that will only allow integers to be entered. It also has
 * default maximum and minimum values which will stop anything being entered that
 * is outside the range. 
 * As a minimum, user can always enter backspace only, this means
 * that you can't set a minimum value that is greater than 0 (unless this is
 * what you want)
 * 
 */
public class NumberField extends JFormattedTextField {
    
    // Default values for minimum and maximum
    private static final int DEFAULT_MINIMUM = Integer.MIN_VALUE;
    private static final int DEFAULT_MAXIMUM = Integer.MAX_VALUE;

    // Current values of minimum and maximum
    private int minimum = DEFAULT_MINIMUM;
    private int maximum = DEFAULT_MAXIMUM;
    
    // Formats for allowing integers only and default minimum and maximum
    private DecimalFormat df = new DecimalFormat("#");
    /**
     * Empty or null text parses to null instead of failing, so the user can always delete every
     * digit, whatever the range.
     */
    private NumberFormatter nf = new NumberFormatter(df){

        @Override
        public Object stringToValue(String string) throws ParseException {

            if (string != null && string.length() != 0) {
                return super.stringToValue(string);
            }

            return null;
        }
    };
    private DefaultFormatterFactory ff = null;
    
    
    public NumberField() {

        super();
        // Rejects each keystroke that would leave the text unparsable or out of range, rather than
        // reverting it later.
        nf.setAllowsInvalid(false);

        // If we are using the default minimum or maximum, we still need to
        // call setMinAndMax to update this to the default
        setMinAndMax();
    }
    
    /**
     * The minimum and maximum can also be set at the time the field is created
     * @param minimum The lowest allowed value
     * @param maximum The highest allowed value
     */
    public NumberField(int minimum, int maximum) {

        super();
        this.minimum = minimum;
        this.maximum = maximum;
        nf.setAllowsInvalid(false);
        setMinAndMax();
    }
    
    /**
     * Set the minimum allowed value
     * @param minimum The minimum allowed value
     */
    public void setMinimum(int minimum) {

        this.minimum = minimum;
        setMinAndMax();
    }
    
    /**
     * Get the minimum allowed value 
     * @return The minimum allowed value 
     */
    public int getMinimum() {

        return minimum;
    }
    
    /**
     * Set the maximum allowed value
     * @param maximum The maximum allowed value
     */
    public void setMaximum(int maximum) {

        this.maximum = maximum;
        setMinAndMax();
    }
    
    /**
     * Get the maximum allowed value 
     * @return The maximum allowed value 
     */
    public int getMaximum() {

        return maximum;
    }

    /**
     * Get the entered value in the text field as an integer
     * (not that you could enter anything else anyway)
     * @return The integer value of the text field
     * @throws ParseException
     */
    public int getIntValue() throws ParseException {

        // Throws ParseException if the text cannot be committed. Empty text yields 0, even when 0
        // is outside the range.
        super.commitEdit();
        Object val = super.getValue();
        int returnVal = 0;
        if (val != null) {
            // Going through toString() works whether the formatter produced an Integer or a Long.
            returnVal = Integer.parseInt(val.toString());
        }

        return returnVal;
    }
    
    /*
     * Set the minimum and maximum values that the field will accept, keeping
     * the current text.
     */
    private void setMinAndMax() {

        // Installing a new factory resets the displayed text from the value, so the text is saved
        // here and restored below.
        String text = super.getText();
        
        nf.setMinimum(new Integer(minimum));
        nf.setMaximum(new Integer(maximum));

        // Need to set a default formatters using this number format
        ff = new DefaultFormatterFactory(nf, nf, nf);
        super.setFormatterFactory(ff);

        setText(text);
    }
}
