/*
 * These tests build an EncPanel for one stream on the event thread, set it up against the test
 * server and wait for a poll to finish. They then choose an encoder type and wait until the server
 * reports it selected and Configure is enabled. Next they open the type's Configure... dialog and
 * check both what it shows and the codes its edits store. The panel field carries each test's
 * panel to stopPanel, which disconnects it, and all finds controls by walking nested panels.
 */
package spx.av.svr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import spx.av.EncType;
import standin.AvServer;

/** The encoder panel's Configure... dialogs for the MediaFoundation and AAC encoders. */
public class EncPanelTest {

    @Rule
    public StandInFixture s = new StandInFixture();
    /**
     * Set by every test, through configure or directly, so stopPanel always has a panel to
     * disconnect.
     */
    private EncPanel panel;

    @After
    public void stopPanel() throws Exception {
        Gui.run(panel::disconnect);
    }

    @Test
    public void mediaFoundationDialogEditsTheEncoder() throws Exception {
        // Stream 0 with the MediaFoundation encoder. Controls are picked by their position in the
        // dialog.
        Container d = configure(0, "MediaFoundation", EncMFDialog.class);
        List<JSpinner> spinners = all(d, JSpinner.class);
        List<JComboBox> combos = all(d, JComboBox.class);
        Gui.run(() -> {
            assertEquals(4.0, (Double) spinners.get(0).getValue(), 1e-9);
            assertEquals("CBR", combos.get(0).getSelectedItem());
            // Under CBR the quality spinner is disabled. Choosing Constant Quality below enables
            // it.
            assertFalse(spinners.get(1).isEnabled());
            assertEquals("Main", combos.get(1).getSelectedItem());
            assertEquals("IP", combos.get(2).getSelectedItem());
            combos.get(0).setSelectedItem("Constant Quality");
            assertTrue(spinners.get(1).isEnabled());
            spinners.get(1).setValue(80);
            combos.get(1).setSelectedItem("High");
            combos.get(2).setSelectedItem("IBBP");
            spinners.get(0).setValue(0.8);
        });
        // Stored codes: Constant Quality as "3", High as "2", IBBP as "2", and 0.8 Mb/s as
        // "800000" bits per second.
        assertEquals("3", s.value("EncMF-0", "RateControl"));
        assertEquals("80", s.value("EncMF-0", "Quality"));
        assertEquals("2", s.value("EncMF-0", "H264Profile"));
        assertEquals("2", s.value("EncMF-0", "GopType"));
        assertEquals("800000", s.value("EncMF-0", "Bitrate"));
    }

    @Test
    public void aacDialogEditsTheBitrate() throws Exception {
        Container d = configure(1, "AAC", EncAacDialog.class);
        JSpinner bitrate = all(d, JSpinner.class).get(0);
        Gui.run(() -> {
            // Starts at 0.128 Mb/s, i.e. 128000 bits per second.
            assertEquals(0.128, (Double) bitrate.getValue(), 1e-9);
            bitrate.setValue(bitrate.getNextValue());
        });
        // One step up stores 160000, so the spinner's step here is 32000 bits per second.
        assertEquals("160000", s.value("EncAac-1", "Bitrate"));
        // Its Metadata... button shows the encoder object's metadata.
        Gui.run(() -> Gui.button(d, JButton.class, "Metadata...").doClick());
        MetadataDialog meta = Gui.window(MetadataDialog.class);
        assertNotNull(meta);
        // The title is built from the stream name "Stream 1" that configure set.
        assertEquals("Stream 1 AAC Encoder Metadata", Gui.onEdt(meta::getTitle));
    }

    /** The server's type is put into the list on the event thread, as the monitor clears its guard there. */
    @Test
    public void theServersTypeIsShownOnTheEventThread() throws Exception {
        // A thread-safe list, since the test thread reads it while listeners add to it.
        List<Boolean> onEdt = new CopyOnWriteArrayList<>();
        panel = Gui.onEdt(() -> {
            EncPanel p = new EncPanel();
            p.setup(s.remote, 0, "Windows");
            // The listener is attached in the same event-thread task as setup, so it is in place
            // before any later event-thread selection.
            all(p, JComboBox.class).get(0).addActionListener(e -> onEdt.add(EventQueue.isDispatchThread()));
            return p;
        });
        assertTrue(Gui.waitFor(() -> !onEdt.isEmpty(), 5000));
        // Exactly one selection event arrived, and it ran on the event thread.
        assertEquals("[true]", onEdt.toString());
    }

    /** Chooses type in stream n's encoder panel, waits for it to run and opens its dialog. */
    private Container configure(int n, String type, Class<? extends ComponentDialog> dialog)
            throws Exception {
        panel = Gui.onEdt(() -> {
            EncPanel p = new EncPanel();
            // Added to the fixture's frame so its dialogs have a parent window.
            s.frame.add(p);
            p.setup(s.remote, n, "Windows");
            p.setStreamName("Stream " + n);
            return p;
        });
        // Looked up once. Its enabled state is read again while waiting below.
        JButton configure = Gui.button(panel, JButton.class, "Configure...");
        // The panel takes choices once a poll has run to its end, showing the packet loss count.
        assertTrue(Gui.waitFor(() -> Gui.find(panel, JLabel.class, l -> l.getText().matches("\\d+")) != null,
                10000));
        // The panel's first combo is the encoder type list.
        Gui.run(() -> all(panel, JComboBox.class).get(0).setSelectedItem(type));
        // The server's SelectedEncoder is parsed as an integer and named through EncType, so the
        // wait ends only when the server runs the chosen type.
        assertTrue(type + " never ran", Gui.waitFor(() -> configure.isEnabled() && type.equals(
                EncType.toString(AvServer.parseInt(s.value("StreamEnc-" + n, "SelectedEncoder")))), 10000));
        Gui.run(configure::doClick);
        assertNotNull(Gui.window(dialog));
        return Gui.window(dialog).getContentPane();
    }

    /** The components of the type in c and its panels, in order. */
    static <T> List<T> all(Container c, Class<T> type) {
        // Goes depth first in component order. Matches are added directly, and only non-matching
        // JPanels are searched further, so controls inside other kinds of container are not found.
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof JPanel) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }
}
