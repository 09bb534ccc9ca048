package spx.utils;

import java.text.ParseException;
import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;

/**
 * Formatter factory for a JFormattedTextField that holds a dotted IPv4 address such as
 * "172.16.1.10". The field's value is the address text as a String. Text is committed as soon as
 * it is such an address (four decimal numbers 0 to 255, no leading zeros), as it is typed or set;
 * other text is refused, so commitEdit throws ParseException and the value keeps the last address
 * committed.
 */
public class IPAddressFormatterFactory extends JFormattedTextField.AbstractFormatterFactory
{
    private static final String BYTE = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";
    private static final Pattern ADDRESS = Pattern.compile(String.format("(%s\\.){3}%s", BYTE, BYTE));

    /**
     * One formatter for the field, so the field does not reinstall it (and reset its text) each
     * time it asks the factory.
     */
    private final DefaultFormatter formatter = new DefaultFormatter()
    {
        @Override
        public Object stringToValue(String text) throws ParseException
        {
            String address = text == null ? "" : text.trim();
            if (!ADDRESS.matcher(address).matches())
            {
                throw new ParseException(String.format("Not an IPv4 address: \"%s\"", text), 0);
            }
            return address;
        }
    };

    public IPAddressFormatterFactory()
    {
        // Typing inserts, as in a plain text field, rather than overwriting the next character.
        formatter.setOverwriteMode(false);
        formatter.setCommitsOnValidEdit(true);
    }

    @Override
    public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField field)
    {
        return formatter;
    }
}
