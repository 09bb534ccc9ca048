package spx.av.svr;

import static org.junit.Assert.assertEquals;
import static spx.av.svr.Gui.onEdt;
import static spx.av.svr.StandInFixture.field;
import static spx.av.svr.StandInFixture.waitFor;

import java.awt.event.KeyEvent;

import javax.swing.JFormattedTextField;

import org.junit.Rule;
import org.junit.Test;

public class SrcCondorDialogTest {

    @Rule
    public StandInFixture fx = new StandInFixture();

    /** Opens the dialog on stream 0 and gives its address field. */
    private JFormattedTextField openAddressField() throws Exception {
        SrcCondorDialog dialog = onEdt(() -> {
            SrcCondorDialog d = new SrcCondorDialog(fx.frame, false);
            d.setup(fx.remote, 0);
            d.setVisible(true);
            return d;
        });
        return field(dialog, "condorAddressValue");
    }

    /** Typing an address and leaving the field (Tab) stores it; text that is no address is refused. */
    @Test
    public void addressLeftWithTabIsStored() throws Exception {
        JFormattedTextField address = openAddressField();
        Gui.typeAndTab(address, "10.0.0.5");
        waitFor("the address to be stored", () -> "10.0.0.5".equals(fx.value("SrcCondor-0", "CondorAddressString")));

        Gui.typeAndTab(address, "10.0.0.x");
        waitFor("the field to show the server's address", () -> address.getText().equals("10.0.0.5"));
        assertEquals("10.0.0.5", fx.value("SrcCondor-0", "CondorAddressString"));
    }

    /**
     * Enter stores a typed address. An address typed one digit too long is refused, with Enter or
     * Tab, and not stored in its shorter form.
     */
    @Test
    public void addressEnteredWithEnterIsStoredAndTooLongOneRefused() throws Exception {
        JFormattedTextField address = openAddressField();
        String stored = fx.value("SrcCondor-0", "CondorAddressString");
        for (int key : new int[] {KeyEvent.VK_ENTER, KeyEvent.VK_TAB}) {
            Gui.typeKeysAndPress(address, "10.0.0.256", key);
            waitFor("the field to show the server's address", () -> address.getText().equals(stored));
            assertEquals(stored, fx.value("SrcCondor-0", "CondorAddressString"));
        }

        Gui.typeKeysAndPress(address, "10.0.0.7", KeyEvent.VK_ENTER);
        waitFor("the address to be stored", () -> "10.0.0.7".equals(fx.value("SrcCondor-0", "CondorAddressString")));
        assertEquals("10.0.0.7", address.getText());
    }
}
