package spx.utils;

import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatter;

/**
 * Formatter factory for a JFormattedTextField that holds a dotted IPv4 address such as
 * "172.16.1.10". The field's value is the address text as a String. The typed text is committed
 * when Enter is pressed, which then fires the field's action listeners, and when the focus moves
 * on, before the field's focus listeners run. Text that is not such an address (four decimal
 * numbers 0 to 255, no leading zeros) is refused: the field shows its value again.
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

        @Override
        public void install(JFormattedTextField field)
        {
            super.install(field);
            field.setInputVerifier(commitOnLeaving);
        }

        /**
         * Enter, in place of the field's own commit action, which puts nothing back when the text
         * is refused.
         */
        @Override
        protected Action[] getActions()
        {
            return new Action[] { new AbstractAction(JTextField.notifyAction)
            {
                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    if (commitOrRevert())
                    {
                        getFormattedTextField().postActionEvent();
                    }
                }
            } };
        }

        private boolean commitOrRevert()
        {
            JFormattedTextField field = getFormattedTextField();
            try
            {
                field.commitEdit();
                return true;
            }
            catch (ParseException ex)
            {
                field.setValue(field.getValue());
                return false;
            }
        }

        private final InputVerifier commitOnLeaving = new InputVerifier()
        {
            @Override
            public boolean verify(JComponent input)
            {
                return true;
            }

            @Override
            public boolean shouldYieldFocus(JComponent input)
            {
                commitOrRevert();
                return true;
            }
        };
    };

    public IPAddressFormatterFactory()
    {
        // Typing inserts, as in a plain text field, rather than overwriting the next character.
        formatter.setOverwriteMode(false);
    }

    @Override
    public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField field)
    {
        return formatter;
    }
}
