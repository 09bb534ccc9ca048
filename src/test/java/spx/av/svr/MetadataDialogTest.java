package spx.av.svr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spx.net.RemoteServer;
import standin.AvServer;

/** The File source's dialog for one stream, as SrcPanel opens it, and its metadata dialog. */
public class MetadataDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AvServer server;
    private RemoteServer rm;
    private JFrame frame;
    private SrcFileDialog dialog;

    @Before
    public void setUp() throws Exception {
        // With port 0 the server picks its own port, which server.port() reads back for connect.
        server = AvServer.start("--port", "0", "--hb-port", "47130");
        // The heartbeat port has to match the --hb-port given to the server just above.
        rm = new RemoteServer("239.192.43.77", 47130);
        rm.connect("127.0.0.1", server.port());
        Gui.run(() -> {
            frame = new JFrame();
            dialog = new SrcFileDialog(frame, false);
            // Stream 1 is why every parameter checked below belongs to SrcFile-1 or SrcFileMF-1.
            dialog.setup(rm, 1);
            dialog.setStreamName("Stream 1");
            dialog.setVisible(true);
        });
    }

    @After
    public void tearDown() throws Exception {
        Gui.run(() -> {
            dialog.close();
            dialog.dispose();
            frame.dispose();
        });
        rm.close();
        server.close();
    }

    @Test
    public void streamDialogDrivesItsStreamsFileSource() throws Exception {
        // setLength gives the file 100,000,000 bytes without writing any content into it.
        File media = tmp.newFile("clip.rec");
        try (RandomAccessFile f = new RandomAccessFile(media, "rw")) {
            f.setLength(100_000_000);
        }
        Gui.run(() -> {
            // The first text field found depth first is taken as the filename field;
            // postActionEvent then fires its action listeners, as Enter does.
            JTextField filename = Gui.find(dialog, JTextField.class, t -> true);
            filename.setText(media.getPath());
            filename.postActionEvent();
            Gui.button(dialog, JButton.class, "Play").doClick();
        });
        // The checks run as soon as the event-thread work returns, with no wait, so the dialog's
        // writes must already have reached the server.
        assertEquals("Stream 1 File Source", dialog.getTitle());
        assertEquals(media.getPath(), server.stored("SrcFile-1", "Filename"));
        assertEquals("1", server.stored("SrcFile-1", "PlayState"));
        // The filename goes to SrcFile-1 alone; the SrcFileMF-1 object keeps an empty Filename.
        assertEquals("", server.stored("SrcFileMF-1", "Filename"));
    }

    @Test
    public void metadataIsReadEditedAddedRemovedAndFollowed() throws Exception {
        // The Metadata- prefix is stripped in the table, so this parameter appears as the row
        // Camera / north gate.
        server.put("SrcFile-1", "Metadata-Camera", "north gate");
        Gui.run(() -> Gui.button(dialog, JButton.class, "Metadata...").doClick());
        // Gui.window does not wait, so the metadata dialog must be showing by the time the click's
        // event-thread task has finished.
        MetadataDialog meta = Gui.onEdt(() -> Gui.window(MetadataDialog.class));
        JTable table = Gui.onEdt(() -> Gui.find(meta, JTable.class, t -> true));
        assertEquals("Stream 1 File Source Metadata", meta.getTitle());
        assertEquals("Camera", table.getValueAt(0, 0));
        assertEquals("north gate", table.getValueAt(0, 1));

        Gui.run(() -> {
            // Name then value field, then Add; the value cell edited as the table's editor does.
            Gui.find(meta, JTextField.class, t -> true).setText("Site");
            // By now the name field holds Site, so the first empty field is the value field; the
            // two finds depend on being done in this order.
            Gui.find(meta, JTextField.class, t -> t.getText().isEmpty()).setText("hangar 2");
            Gui.button(meta, JButton.class, "Add").doClick();
            // Row 0 is still Camera, so this edits Camera's value in column 1.
            table.setValueAt("south gate", 0, 1);
        });
        assertEquals("hangar 2", server.stored("SrcFile-1", "Metadata-Site"));
        assertEquals("south gate", server.stored("SrcFile-1", "Metadata-Camera"));
        // Two rows are expected at this point: Camera and the newly added Site.
        assertEquals(2, table.getRowCount());

        Gui.run(() -> {
            table.setRowSelectionInterval(0, 0);
            Gui.button(meta, JButton.class, "Remove").doClick();
        });
        // A removed row deletes its parameter, so the stored value reads as null.
        assertNull(server.stored("SrcFile-1", "Metadata-Camera"));
        assertEquals("Site", Gui.onEdt(() -> table.getValueAt(0, 0)));

        // Opened from a file source, the dialog keeps re-reading while it is shown.
        server.put("SrcFile-1", "Metadata-Lens", "wide");
        // Lens lands in row 1, after Site; Gui.waitFor rechecks every 50 ms for up to 3000 ms.
        assertTrue(Gui.waitFor(() -> table.getRowCount() == 2 && "Lens".equals(table.getValueAt(1, 0)), 3000));
    }
}
