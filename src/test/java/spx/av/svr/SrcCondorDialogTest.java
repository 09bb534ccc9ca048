package spx.av.svr;

import static org.junit.Assert.assertEquals;
import static spx.av.svr.Gui.onEdt;
import static spx.av.svr.StandInFixture.field;
import static spx.av.svr.StandInFixture.waitFor;

import javax.swing.JFormattedTextField;

import org.junit.Rule;
import org.junit.Test;

public class SrcCondorDialogTest {

    @Rule
    public StandInFixture fx = new StandInFixture();

    /** Typing an address and leaving the field (Tab) stores it; text that is no address is refused. */
    @Test
    public void addressLeftWithTabIsStored() throws Exception {
        SrcCondorDialog dialog = onEdt(() -> {
            SrcCondorDialog d = new SrcCondorDialog(fx.frame, false);
            d.setup(fx.remote, 0);
            d.setVisible(true);
            return d;
        });
        JFormattedTextField address = field(dialog, "condorAddressValue");
        Gui.typeAndTab(address, "10.0.0.5");
        waitFor("the address to be stored", () -> "10.0.0.5".equals(fx.value("SrcCondor-0", "CondorAddressString")));

        Gui.typeAndTab(address, "10.0.0.x");
        waitFor("the field to show the server's address", () -> address.getText().equals("10.0.0.5"));
        assertEquals("10.0.0.5", fx.value("SrcCondor-0", "CondorAddressString"));
    }
}
