package spx.av.svr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spx.net.RemoteServer;
import standin.AvServer;

/** The program as it starts: Applet and MainPanel with a real RemoteServer, the stand-in on loopback. */
public class AppletTest {

    private static final String HB_ADDR = "239.192.43.77";
    private static int nextHbPort = 47110;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AvServer server;
    private RemoteServer rm;
    private Applet applet;

    private void start(String... settings) throws Exception {
        int hbPort = nextHbPort++;
        List<String> args = new ArrayList<>(List.of("--port", "0", "--hb-port", Integer.toString(hbPort)));
        args.addAll(List.of(settings));
        server = AvServer.start(args.toArray(new String[0]));
        rm = new RemoteServer(HB_ADDR, hbPort);
        applet = Gui.onEdt(() -> {
            Applet a = new Applet(rm);
            a.setVisible(true);
            return a;
        });
    }

    /** Picks the stand-in in the Connection list, as its heartbeats put it there, and connects. */
    private void connect() throws Exception {
        String name = "127.0.0.1:" + server.port();
        assertTrue("server listed", Gui.waitFor(() -> Gui.button(applet, JRadioButton.class, name) != null, 5000));
        Gui.run(() -> {
            Gui.button(applet, JRadioButton.class, name).doClick();
            Gui.button(applet, JButton.class, "Connect").doClick();
        });
    }

    private String messages() throws Exception {
        return Gui.onEdt(() -> Gui.find(applet, JTextArea.class, t -> true).getText());
    }

    @After
    public void tearDown() throws Exception {
        Gui.closeAll();
        rm.close();
        server.close();
    }

    @Test
    public void connectIsReportedAndClearMessagesEmptiesThem() throws Exception {
        start();
        connect();
        assertTrue(messages(), messages().contains("Connected to 127.0.0.1:" + server.port() + "."));
        Gui.run(() -> Gui.button(applet, JButton.class, "Clear Messages").doClick());
        assertEquals("", messages());
    }

    @Test
    public void serverWithAnotherTitleIsRefused() throws Exception {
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
        File bad = new File(tmp.getRoot(), "missing/saved.cfg");
        SvrSaveConfigPanel panel = Gui.onEdt(() -> Gui.find(applet, SvrSaveConfigPanel.class, p -> true));
        for (File f : new File[] {good, bad}) {
            Gui.run(() -> {
                Gui.find(panel, JTextField.class, t -> true).setText(f.getPath());
                Gui.button(panel, JButton.class, "Save Config").doClick();
            });
        }
        assertTrue(Files.readString(good.toPath()).contains("Svr.Title = SPxAVServer"));
        assertTrue(messages(), messages().contains("Configuration saved to: " + good.getAbsolutePath() + "\n"));
        assertTrue(messages(), messages().contains("Failed to save configuration to: " + bad.getPath() + "\n"));
    }

    @Test
    public void replayConfigureDrivesTheMultiStreamFileSource() throws Exception {
        start();
        connect();
        File media = tmp.newFile("clip.rec");
        try (RandomAccessFile f = new RandomAccessFile(media, "rw")) {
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
            filename.postActionEvent();
            Gui.button(dialog, JButton.class, "Play").doClick();
            Gui.button(dialog, JCheckBox.class, "Auto Loop").doClick();
        });
        assertEquals(media.getPath(), server.stored("SrcMultiFile", "Filename"));
        assertEquals("1", server.stored("SrcMultiFile", "PlayState"));
        assertEquals("1", server.stored("SrcMultiFile", "AutoLoop"));
        Gui.run(() -> Gui.button(dialog, JButton.class, "Stop").doClick());
        assertEquals("0", server.stored("SrcMultiFile", "PlayState"));
    }

    @Test
    public void connectAddsStreamTabsThatFollowThePrioritySchemeAndDisconnectRemovesThem() throws Exception {
        start();
        connect();
        JTabbedPane tabs = Gui.onEdt(() -> Gui.find(applet, JTabbedPane.class, t -> true));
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
        assertEquals("[]", Gui.onEdt(() -> titles(tabs)));
        Gui.run(() -> Gui.button(applet, JButton.class, "Connect").doClick());
        assertEquals("[Stream 0, Stream 1, Test 0]", Gui.onEdt(() -> titles(tabs)));
    }

    private static String titles(JTabbedPane tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        return titles.toString();
    }
}
