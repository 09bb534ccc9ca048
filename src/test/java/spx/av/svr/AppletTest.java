/*
 * These tests run the whole client against a real AvServer process. Each test calls start, which
 * launches the server with an ephemeral listening port and a fresh heartbeat port, opens a
 * RemoteServer on that heartbeat port, and builds and shows the Applet on the event thread. Most
 * tests then call connect, which waits for the server's radio button to appear from its
 * heartbeats, selects it and presses Connect. Assertions read the message area, private panel
 * fields fetched by name, and the values the server has stored. tearDown needs the server, rm and
 * applet fields that start sets.
 */
package spx.av.svr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spx.av.SrcType;
import spx.net.RemoteServer;
import spx.sc.net.DefaultAddresses;
import spx.utils.ObjControlPanel;
import standin.AvServer;

/** The program as it starts: Applet and MainPanel with a real RemoteServer, the stand-in on loopback. */
public class AppletTest {

    /**
     * Heartbeat address shared by every test; only the port changes per test.
     */
    private static final String HB_ADDR = DefaultAddresses.HEARTBEAT;
    /**
     * Static and never reset, so each start in one JVM run takes the next port up from 47110 and
     * no two tests share a heartbeat port.
     */
    private static int nextHbPort = 47110;

    /**
     * JUnit deletes this folder and its files after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These three fields are set by start and closed in tearDown. Every test here calls start
     * first, otherwise tearDown would hit a null rm.
     */
    private AvServer server;
    private RemoteServer rm;
    private Applet applet;

    private void start(String... settings) throws Exception {
        int hbPort = nextHbPort++;
        // Port 0 leaves the listening port to the server. The tests learn the actual port only
        // through server.port().
        List<String> args = new ArrayList<>(List.of("--port", "0", "--hb-port", Integer.toString(hbPort)));
        // Extra settings follow the port arguments, e.g. "--title", "SomeOtherServer" or
        // "StreamEnc-0.Source=0".
        args.addAll(List.of(settings));
        server = AvServer.start(args.toArray(new String[0]));
        // Listens on the same heartbeat address and port the server was started with, which is how
        // the server reaches the Connection list.
        rm = new RemoteServer(HB_ADDR, hbPort);
        // The Applet is built and made visible on the event thread; Gui.onEdt hands the window
        // back to the test thread.
        applet = Gui.onEdt(() -> {
            Applet a = new Applet(rm);
            a.setVisible(true);
            return a;
        });
    }

    /** Picks the stand-in in the Connection list, as its heartbeats put it there, and connects. */
    private void connect() throws Exception {
        String name = "127.0.0.1:" + server.port();
        // Heartbeats arrive over time, so this polls for up to 5000 ms before failing.
        assertTrue("server listed", Gui.waitFor(() -> Gui.button(applet, JRadioButton.class, name) != null, 5000));
        // Both clicks run in one event-thread task, so the server is selected before Connect is
        // pressed.
        Gui.run(() -> {
            Gui.button(applet, JRadioButton.class, name).doClick();
            Gui.button(applet, JButton.class, "Connect").doClick();
        });
    }

    private String messages() throws Exception {
        // With an accept-all predicate this reads whichever JTextArea Gui.find returns first,
        // which these tests treat as the message area.
        return Gui.onEdt(() -> Gui.find(applet, JTextArea.class, t -> true).getText());
    }

    @After
    public void tearDown() throws Exception {
        // Windows are closed first, then the RemoteServer, then the server process.
        Gui.closeAll();
        rm.close();
        server.close();
    }

    @Test
    public void connectIsReportedAndClearMessagesEmptiesThem() throws Exception {
        start();
        connect();
        // The message text is also the failure message, so a failing run shows what was logged.
        assertTrue(messages(), messages().contains("Connected to 127.0.0.1:" + server.port() + "."));
        Gui.run(() -> Gui.button(applet, JButton.class, "Clear Messages").doClick());
        assertEquals("", messages());
    }

    @Test
    public void serverWithAnotherTitleIsRefused() throws Exception {
        // The server announces a different title. Connecting must fail, log the refusal and leave
        // rm unconnected.
        start("--title", "SomeOtherServer");
        connect();
        String text = messages();
        assertTrue(text, text.contains("Failed to connect to 127.0.0.1:" + server.port() + ": Server is not an"));
        assertFalse(text, text.contains("Connected to"));
        assertFalse(rm.isConnected());
    }

    @Test
    public void saveConfigWritesTheFileOrNamesTheFailure() throws Exception {
        start();
        connect();
        File good = new File(tmp.getRoot(), "saved.cfg");
        // The parent directory "missing" does not exist, so this save fails.
        File bad = new File(tmp.getRoot(), "missing/saved.cfg");
        SvrSaveConfigPanel panel = Gui.onEdt(() -> Gui.find(applet, SvrSaveConfigPanel.class, p -> true));
        // The same panel and text field are reused, saving the good path first and then the bad
        // one.
        for (File f : new File[] {good, bad}) {
            Gui.run(() -> {
                Gui.find(panel, JTextField.class, t -> true).setText(f.getPath());
                Gui.button(panel, JButton.class, "Save Config").doClick();
            });
        }
        assertTrue(Files.readString(good.toPath()).contains("Svr.Title = SPxAVServer"));
        // A successful save names the absolute path, while a failed save names the path as it was
        // typed.
        assertTrue(messages(), messages().contains("Configuration saved to: " + good.getAbsolutePath() + "\n"));
        assertTrue(messages(), messages().contains("Failed to save configuration to: " + bad.getPath() + "\n"));
    }

    @Test
    public void replayConfigureDrivesTheMultiStreamFileSource() throws Exception {
        start();
        connect();
        File media = tmp.newFile("clip.rec");
        try (RandomAccessFile f = new RandomAccessFile(media, "rw")) {
            // Gives the media file a length of 100,000,000 bytes instead of leaving it empty.
            f.setLength(100_000_000);
        }
        Gui.run(() -> {
            SvrReplayPanel replay = Gui.find(applet, SvrReplayPanel.class, p -> true);
            Gui.button(replay, JButton.class, "Configure...").doClick();
        });
        SrcFileDialog dialog = Gui.onEdt(() -> Gui.window(SrcFileDialog.class));
        assertEquals("Multiple Stream File Source", dialog.getTitle());
        Gui.run(() -> {
            JTextField filename = Gui.find(dialog, JTextField.class, t -> true);
            filename.setText(media.getPath());
            // Fires the field's action as Enter would, which is what sends the filename before
            // Play is pressed.
            filename.postActionEvent();
            Gui.button(dialog, JButton.class, "Play").doClick();
            Gui.button(dialog, JCheckBox.class, "Auto Loop").doClick();
        });
        // Each control's effect is checked in the server's stored values: the filename, PlayState
        // 1 after Play, and AutoLoop 1 after the tick.
        assertEquals(media.getPath(), server.stored("SrcMultiFile", "Filename"));
        assertEquals("1", server.stored("SrcMultiFile", "PlayState"));
        assertEquals("1", server.stored("SrcMultiFile", "AutoLoop"));
        Gui.run(() -> Gui.button(dialog, JButton.class, "Stop").doClick());
        // Stop brings PlayState back to 0.
        assertEquals("0", server.stored("SrcMultiFile", "PlayState"));
    }

    @Test
    public void connectAddsStreamTabsThatFollowThePrioritySchemeAndDisconnectRemovesThem() throws Exception {
        start();
        connect();
        JTabbedPane tabs = Gui.onEdt(() -> Gui.find(applet, JTabbedPane.class, t -> true));
        // After connecting there is one tab per stream plus a test tab, in this order.
        assertEquals("[Stream 0, Stream 1, Test 0]", Gui.onEdt(() -> titles(tabs)));
        assertTrue(tabs.getComponentAt(2) instanceof StreamTestPanel);

        // Scheme None leaves the stream's priorities disabled; Sequential enables them.
        JComboBox<?> frameRate = Gui.onEdt(() -> Gui.find(Gui.find((StreamEncPanel) tabs.getComponentAt(0),
                PriorityPanel.class, p -> true), JComboBox.class, c -> true));
        assertFalse(frameRate.isEnabled());
        Gui.run(() -> Gui.find(Gui.find(applet, SvrPriorityPanel.class, p -> true), JComboBox.class, c -> true)
                .setSelectedIndex(1));
        assertTrue(frameRate.isEnabled());

        Gui.run(() -> Gui.button(applet, JButton.class, "Disconnect").doClick());
        // The same JTabbedPane instance is checked after Disconnect and after the reconnect, which
        // restores the same three titles.
        assertEquals("[]", Gui.onEdt(() -> titles(tabs)));
        Gui.run(() -> Gui.button(applet, JButton.class, "Connect").doClick());
        assertEquals("[Stream 0, Stream 1, Test 0]", Gui.onEdt(() -> titles(tabs)));
    }

    @Test
    public void serverWhoseHeartbeatsStopDropsOffTheList() throws Exception {
        start();
        String name = "127.0.0.1:" + server.port();
        assertTrue("server listed", Gui.waitFor(() -> Gui.button(applet, JRadioButton.class, name) != null, 5000));
        // Closing the server stops its heartbeats. The list is then given up to 10000 ms, twice
        // the listing wait, to drop it.
        server.close();
        assertTrue("server dropped", Gui.waitFor(() -> Gui.button(applet, JRadioButton.class, name) == null, 10000));
    }

    /** The health patches follow the connected server's heartbeats: no licence, and its source status. */
    @Test
    public void healthShowsNoLicenceAndNoSourceDataUntilTheStreamHasASource() throws Exception {
        // Stream 0 starts with Source 0, so it has no source data at first.
        start("StreamEnc-0.Source=0");
        connect();
        SvrHealthPanel health = Gui.onEdt(() -> Gui.find(applet, SvrHealthPanel.class, p -> true));
        // StandInFixture.field reads private fields by name and casts them to the variable's type.
        JLabel licence = StandInFixture.field(health, "licenseHealthPatch");
        JLabel source = StandInFixture.field(health, "sourceHealthPatch");
        StandInFixture.waitFor("red patches", () -> Color.red.equals(licence.getBackground())
                && "No license found".equals(licence.getToolTipText())
                && Color.red.equals(source.getBackground()) && "No source data".equals(source.getToolTipText()));
        // The source is changed through rm directly, not through the GUI, and the patch must
        // follow on a later heartbeat.
        rm.setRemoteParameter("StreamEnc-0", "Source", SrcType.Test);
        StandInFixture.waitFor("a green Stream patch", () -> Color.green.equals(source.getBackground())
                && source.getToolTipText() == null);
    }

    @Test
    public void infoShowsTheServersVersionLicenceAndCpuLoad() throws Exception {
        start();
        connect();
        SvrInfoPanel info = Gui.onEdt(() -> Gui.find(applet, SvrInfoPanel.class, p -> true));
        // Version and licence text are shown exactly as the server reports them.
        assertEquals("1.0.0 (stand-in)", StandInFixture.<JLabel>field(info, "version").getText());
        assertEquals("Not Licensed", StandInFixture.<JLabel>field(info, "license").getText());
        JLabel cpuLoad = StandInFixture.field(info, "cpuLoad");
        // The stand-in makes pictures all the time, so its machine is never idle.
        StandInFixture.waitFor("the CPU load", () -> cpuLoad.getText().matches("[1-9]\\d*%"));
    }

    @Test
    public void objectControlSetStoresWhatGetShows() throws Exception {
        start();
        connect();
        ObjControlPanel control = Gui.onEdt(() -> Gui.find(applet, ObjControlPanel.class, p -> true));
        JTextField obj = StandInFixture.field(control, "ObjTextBox");
        JTextField param = StandInFixture.field(control, "ParamTextBox");
        JTextField value = StandInFixture.field(control, "ValueTextBox");
        // Set, clear, then Get run in one event-thread task, so the value field is refilled only
        // by Get.
        Gui.run(() -> {
            obj.setText("StreamEnc-1");
            param.setText("StreamName");
            value.setText("Camera");
            Gui.button(control, JButton.class, "Set").doClick();
            value.setText("");
            Gui.button(control, JButton.class, "Get").doClick();
        });
        assertEquals("Camera", server.stored("StreamEnc-1", "StreamName"));
        assertEquals("Camera", value.getText());
        Gui.run(() -> {
            param.setText("NoSuchParameter");
            Gui.button(control, JButton.class, "Get").doClick();
        });
        // Getting a parameter the server does not have leaves the value field empty.
        assertEquals("", value.getText());
    }

    @Test
    public void recordAllShowsThePathFromItsPrefix() throws Exception {
        start();
        connect();
        SvrRecordPanel record = Gui.onEdt(() -> Gui.find(applet, SvrRecordPanel.class, p -> true));
        JTextField path = StandInFixture.field(record, "pathValue");
        // Sets the Record All prefix and ticks Enable, after which the shown path must start with
        // that prefix.
        setPrefixAndEnable(record, "Record All Streams", "/tmp/all-");
        StandInFixture.waitFor("the path", () -> path.getText().startsWith("/tmp/all-"));
        // A second click unticks Enable, and the path goes back to "---".
        Gui.run(() -> Gui.button(record, JCheckBox.class, "Enable").doClick());
        StandInFixture.waitFor("no path", () -> path.getText().equals("---"));
    }

    /** A Record All or Replay Multiple dialog shown again shows what the server holds now. */
    @Test
    public void serverDialogsShownAgainShowTheServersValues() throws Exception {
        start();
        connect();
        SvrRecordPanel record = Gui.onEdt(() -> Gui.find(applet, SvrRecordPanel.class, p -> true));
        SvrReplayPanel replay = Gui.onEdt(() -> Gui.find(applet, SvrReplayPanel.class, p -> true));
        // Opens both dialogs once so they exist. They are then hidden, not disposed, and the same
        // instances are shown again later.
        for (JComponent box : new JComponent[] {record, replay}) {
            Gui.run(() -> Gui.button(box, JButton.class, "Configure...").doClick());
        }
        RecordDialog recordDialog = StandInFixture.showing(RecordDialog.class);
        SrcFileDialog replayDialog = StandInFixture.showing(SrcFileDialog.class);
        Gui.run(() -> {
            recordDialog.setVisible(false);
            replayDialog.setVisible(false);
        });
        // The server's values change only while both dialogs are hidden.
        server.put("ProMultiRecord", "Prefix", "/data/new-");
        server.put("SrcMultiFile", "SpeedUp", "4.000");
        for (JComponent box : new JComponent[] {record, replay}) {
            Gui.run(() -> Gui.button(box, JButton.class, "Configure...").doClick());
        }
        assertEquals("/data/new-", Gui.onEdt(() -> Gui.find(recordDialog, JTextField.class, t -> true).getText()));
        // The stored "4.000" comes back as the Double 4.0 in the speed spinner.
        assertEquals(4.0, Gui.onEdt(() -> Gui.find(replayDialog, JSpinner.class, t -> true).getValue()));
    }

    @Test
    public void streamTabRecordsToItsPrefixAndStoresPriorities() throws Exception {
        start();
        connect();
        StreamEncPanel stream = Gui.onEdt(() -> Gui.find(applet, StreamEncPanel.class, p -> true));
        // The stream tab's own RecordPanel, taken from its private field.
        RecordPanel record = StandInFixture.field(stream, "recordPanel");
        JTextField path = StandInFixture.field(record, "pathValue");
        setPrefixAndEnable(record, "Stream 0 Record", "/tmp/s0-");
        StandInFixture.waitFor("the path", () -> path.getText().startsWith("/tmp/s0-"));

        PriorityPanel priority = StandInFixture.field(stream, "priorityPanel");
        JComboBox<?> frameRate = StandInFixture.field(priority, "frameRatePriorityCombo");
        JComboBox<?> bitRate = StandInFixture.field(priority, "bitRatePriorityCombo");
        Gui.run(() -> {
            // Scheme index 1 enables the priority combos, so the two selections below are sent.
            Gui.find(Gui.find(applet, SvrPriorityPanel.class, p -> true), JComboBox.class, c -> true).setSelectedIndex(1);
            frameRate.setSelectedItem("Low Priority");
            bitRate.setSelectedItem("Medium Priority");
        });
        // The chosen names are stored as codes: Low Priority as "1024" and Medium Priority as
        // "512".
        assertEquals("1024", server.stored("StreamEnc-0", "Priority-FrameRate"));
        assertEquals("512", server.stored("StreamEnc-0", "Priority-BitRate"));
    }

    /** Sets the prefix in the record box's Configure... dialog, as Enter does, then ticks Enable. */
    private static void setPrefixAndEnable(JComponent box, String title, String prefix) throws Exception {
        Gui.run(() -> Gui.button(box, JButton.class, "Configure...").doClick());
        RecordDialog dialog = StandInFixture.showing(RecordDialog.class);
        // Checks this is the dialog for the expected record box before typing into it.
        assertEquals(title, dialog.getTitle());
        Gui.run(() -> {
            JTextField field = Gui.find(dialog, JTextField.class, t -> true);
            field.setText(prefix);
            field.postActionEvent();
            // Enable belongs to the record box, not the dialog, so it is searched for in box.
            Gui.button(box, JCheckBox.class, "Enable").doClick();
        });
    }

    /** The Distribution address: a typed address left with Tab is stored, letters are refused. */
    @Test
    public void distributionAddressTypedAndLeftWithTabIsStored() throws Exception {
        start();
        connect();
        StreamEncPanel stream = Gui.onEdt(() -> Gui.find(applet, StreamEncPanel.class, p -> true));
        // Two private fields deep: the stream tab's distribution panel, then its address field.
        JFormattedTextField address = StandInFixture.field(StandInFixture.field(stream, "distributionPanel"), "addressValue");
        Gui.typeAndTab(address, "239.192.60.1");
        StandInFixture.waitFor("the address to be stored", () -> "239.192.60.1".equals(server.stored("StreamEnc-0", "AddressString")));
        // Letters are refused. The field reverts to the server's address, and the stored value
        // stays as it was.
        Gui.typeAndTab(address, "abc");
        StandInFixture.waitFor("the server's address again", () -> address.getText().equals("239.192.60.1"));
        assertEquals("239.192.60.1", server.stored("StreamEnc-0", "AddressString"));
    }

    /**
     * Joins the tab titles in List.toString form, so no tabs gives "[]".
     */
    private static String titles(JTabbedPane tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        return titles.toString();
    }
}
