package spx.av.svr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static spx.av.svr.Gui.onEdt;
import static spx.av.svr.Gui.run;
import static spx.av.svr.StandInFixture.field;
import static spx.av.svr.StandInFixture.showing;
import static spx.av.svr.StandInFixture.waitFor;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** A stream's Source panel connected to the stand-in, as the program sets it up. */
public class SrcPanelTest {

    /**
     * Stream 0 starts on source 2, and Matrox board 1 is the value the Matrox test expects to read
     * back.
     */
    @Rule
    public StandInFixture fx = new StandInFixture("StreamEnc-0.Source=2", "SrcMatrox-0.BoardNum=1");

    private SrcPanel panel;

    @Before
    public void setUp() throws Exception {
        // The panel is added, set up, packed and shown in a single event-thread task, so its first
        // reads are made from a showing frame.
        panel = onEdt(() -> {
            SrcPanel p = new SrcPanel();
            fx.frame.add(p);
            p.setup(fx.remote, 0, "Windows");
            fx.frame.pack();
            fx.frame.setVisible(true);
            return p;
        });
        // User choices count once the panel has read the source's status in full.
        waitFor("the first status read", () -> label("droppedPacketsValue").matches("\\d+"));
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs the rule's after() only once this method is done, so the panel disconnects
        // while the remote and the server are still open.
        run(panel::disconnect);
    }

    /**
     * Used inside conditions that Gui.waitFor evaluates on the event thread, so getText is read
     * there.
     */
    private String label(String name) throws ReflectiveOperationException {
        return StandInFixture.<JLabel>field(panel, name).getText();
    }

    /** Chooses a type in the list as the user does and waits until the server has switched. */
    private void choose(String type) throws Exception {
        JComboBox<?> types = field(panel, "typeValue");
        run(() -> types.setSelectedItem(type));
        // Both checks are needed, because configure clicks configButton and would gain nothing
        // while it is still disabled.
        waitFor("the switch to " + type, () -> label("selectedTypeValue").equals(type)
                && StandInFixture.<JButton>field(panel, "configButton").isEnabled());
    }

    private <T extends Window> T configure(Class<T> dialogType) throws Exception {
        JButton configure = field(panel, "configButton");
        run(configure::doClick);
        // The dialog may appear only after the click's event has been handled, so showing waits
        // for it for up to 5 s.
        return showing(dialogType);
    }

    /** After a choice the server's type is put back into the list on the event thread, where the guard is cleared. */
    @Test
    public void theServersTypeIsShownOnTheEventThread() throws Exception {
        // The listener adds entries on the event thread while the test thread reads size, so a
        // thread-safe list is used.
        List<Boolean> onEdt = new CopyOnWriteArrayList<>();
        JComboBox<?> types = field(panel, "typeValue");
        // The listener is registered on the event thread and records only events that select Test:
        // one for the user's choice and one when the server's type is written back, which is why
        // at least two are awaited.
        run(() -> types.addActionListener(e -> {
            if ("Test".equals(types.getSelectedItem())) {
                onEdt.add(EventQueue.isDispatchThread());
            }
        }));
        choose("Test");
        waitFor("the server's type in the list", () -> onEdt.size() >= 2);
        // If an entry is false, the message shows the whole list, telling which of the two events
        // arrived off the event thread.
        assertFalse(onEdt.toString(), onEdt.contains(false));
    }

    @Test
    public void testSourceDialogEditsThePatternSizeAndRate() throws Exception {
        choose("Test");
        // choose has already waited for the switch, so the source number can be read without
        // another wait.
        assertEquals("7", fx.value("StreamEnc-0", "Source"));
        SrcTestDialog dialog = configure(SrcTestDialog.class);
        JComboBox<?> pattern = field(dialog, "patternValue");
        JSpinner width = field(dialog, "widthValue");
        JSpinner frameRate = field(dialog, "frameRateValue");
        assertEquals("Random Moving Squares", onEdt(pattern::getSelectedItem));
        assertEquals(640, (int) onEdt(width::getValue));
        assertEquals(25.0, (double) onEdt(frameRate::getValue), 0.001);

        // All three edits happen in one event-thread task, and each stored value is checked right
        // after it without waiting.
        run(() -> {
            pattern.setSelectedItem("Stripes");
            width.setValue(800);
            frameRate.setValue(12.5);
        });
        assertEquals("2", fx.value("SrcTest-0", "Pattern"));
        assertEquals("800", fx.value("SrcTest-0", "Size-Width"));
        // The rate is compared as a number, because the test does not fix how the stored text is
        // formatted.
        assertEquals(12.5, Double.parseDouble(fx.value("SrcTest-0", "FrameRate")), 0.001);
    }

    @Test
    public void matroxSourceDialogEditsTheBoardChannelAndStandard() throws Exception {
        choose("Matrox");
        // The label shows 1 only once the panel has read the BoardNum override for the Matrox
        // source.
        waitFor("the board number", () -> label("deviceIndexValue").equals("1"));
        SrcMatroxDialog dialog = configure(SrcMatroxDialog.class);
        JSpinner board = field(dialog, "boardNumValue");
        JSpinner channel = field(dialog, "channelValue");
        JComboBox<?> standard = field(dialog, "videoStandardValue");
        assertEquals(1, (int) onEdt(board::getValue));
        assertEquals("NTSC_M", onEdt(standard::getSelectedItem));

        run(() -> {
            board.setValue(2);
            channel.setValue(3);
            standard.setSelectedItem("PAL_B");
        });
        assertEquals("2", fx.value("SrcMatrox-0", "BoardNum"));
        assertEquals("3", fx.value("SrcMatrox-0", "Channel"));
        assertEquals("16", fx.value("SrcMatrox-0", "VideoStandard"));
    }

    /** The DVP source's figures come from the object its dialog edits, SrcDvp-N. */
    @Test
    public void dvpSourceReportsFromTheDialogsObject() throws Exception {
        // The count is set before the switch to DVP, so the panel can show 3 only if it reads
        // SrcDvp-0.
        fx.server.put("SrcDvp-0", "DroppedPacketCount", "3");
        choose("DVP");
        waitFor("the DVP source's dropped packets", () -> label("droppedPacketsValue").equals("3"));
    }
}
