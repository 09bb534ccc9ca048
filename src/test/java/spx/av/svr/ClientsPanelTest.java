package spx.av.svr;

import static org.junit.Assert.assertTrue;

import javax.swing.JRadioButton;

import org.junit.Rule;
import org.junit.Test;

/** A stream's Clients box on screen, connected to the stand-in. */
public class ClientsPanelTest {

    @Rule
    public StandInFixture fx = new StandInFixture();

    @Test
    public void aClientThatJoinsIsLaidOutInTheList() throws Exception {
        ClientsPanel panel = Gui.onEdt(() -> {
            ClientsPanel p = new ClientsPanel();
            fx.frame.add(p);
            p.setup(fx.remote, 0, "Windows");
            p.setStreamName("StreamEnc-0");
            fx.frame.pack();
            fx.frame.setVisible(true);
            return p;
        });
        try {
            fx.remote.setRemoteParameter("StreamEnc-0", "RecvClients", "2130706433:6000");
            StandInFixture.waitFor("the client", () -> Gui.button(panel, JRadioButton.class, "127.0.0.1:6000") != null);
            // Laid out by its own addition, not by some later change elsewhere in the window.
            assertTrue(Gui.onEdt(() -> Gui.button(panel, JRadioButton.class, "127.0.0.1:6000").getWidth() > 0));
        } finally {
            Gui.run(panel::disconnect);
        }
    }
}
