package spx.av.svr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import spx.av.EncType;
import spx.net.RemoteServer;
import standin.AvServer;

/** The encoder panel's Configure... dialogs for the MediaFoundation and AAC encoders. */
public class EncPanelTest {

    private static AvServer server;
    private static RemoteServer rm;

    @BeforeClass
    public static void start() throws Exception {
        server = AvServer.start("--port", "0");
        rm = new RemoteServer();
        rm.connect("127.0.0.1", server.port());
    }

    @AfterClass
    public static void stop() throws Exception {
        rm.disconnect();
        server.close();
    }

    @Test
    public void mediaFoundationDialogEditsTheEncoder() throws Exception {
        Container d = configure(0, "MediaFoundation", EncMFDialog.class);
        List<JSpinner> spinners = all(d, JSpinner.class);
        List<JComboBox> combos = all(d, JComboBox.class);
        onEdt(() -> {
            assertEquals(4.0, (Double) spinners.get(0).getValue(), 1e-9);
            assertEquals("CBR", combos.get(0).getSelectedItem());
            assertFalse(spinners.get(1).isEnabled());
            assertEquals("Main", combos.get(1).getSelectedItem());
            assertEquals("IP", combos.get(2).getSelectedItem());
            combos.get(0).setSelectedItem("Constant Quality");
            assertTrue(spinners.get(1).isEnabled());
            spinners.get(1).setValue(80);
            combos.get(1).setSelectedItem("High");
            combos.get(2).setSelectedItem("IBBP");
            spinners.get(0).setValue(0.8);
            return null;
        });
        assertEquals("3", rm.getRemoteParameterAsString("EncMF-0", "RateControl"));
        assertEquals("80", rm.getRemoteParameterAsString("EncMF-0", "Quality"));
        assertEquals("2", rm.getRemoteParameterAsString("EncMF-0", "H264Profile"));
        assertEquals("2", rm.getRemoteParameterAsString("EncMF-0", "GopType"));
        assertEquals("800000", rm.getRemoteParameterAsString("EncMF-0", "Bitrate"));
    }

    @Test
    public void aacDialogEditsTheBitrate() throws Exception {
        Container d = configure(1, "AAC", EncAacDialog.class);
        JSpinner bitrate = all(d, JSpinner.class).get(0);
        onEdt(() -> {
            assertEquals(0.128, (Double) bitrate.getValue(), 1e-9);
            bitrate.setValue(bitrate.getNextValue());
            return null;
        });
        assertEquals("160000", rm.getRemoteParameterAsString("EncAac-1", "Bitrate"));
    }

    /** Chooses type in stream n's encoder panel, waits for it to run and opens its dialog. */
    private static Container configure(int n, String type, Class<?> dialogClass) throws Exception {
        EncPanel panel = onEdt(() -> {
            EncPanel p = new EncPanel();
            JFrame frame = new JFrame();
            frame.add(p);
            frame.pack();
            frame.setVisible(true);
            p.setup(rm, n, "Windows");
            return p;
        });
        JButton configure = all(panel, JButton.class).get(0);
        // The panel takes choices once a poll has run to its end, showing the packet loss count.
        waitFor(() -> all(panel, JLabel.class).stream().anyMatch(l -> l.getText().matches("\\d+")));
        onEdt(() -> {
            all(panel, JComboBox.class).get(0).setSelectedItem(type);
            return null;
        });
        waitFor(() -> configure.isEnabled() && type.equals(
                EncType.toString(rm.getRemoteParameterAsInt("StreamEnc-" + n, "SelectedEncoder"))));
        onEdt(() -> {
            configure.doClick();
            return null;
        });
        for (Window w : Window.getWindows()) {
            if (dialogClass.isInstance(w) && w.isVisible()) {
                return ((JDialog) w).getContentPane();
            }
        }
        throw new AssertionError("no " + dialogClass.getSimpleName() + " shown");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    static <T> List<T> all(Container c, Class<T> type) {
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

    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Throwable t) {
                error.set(t);
            }
        });
        if (error.get() instanceof Exception) {
            throw (Exception) error.get();
        } else if (error.get() != null) {
            throw (Error) error.get();
        }
        return result.get();
    }
}
