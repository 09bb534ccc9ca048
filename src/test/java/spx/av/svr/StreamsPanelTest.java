package spx.av.svr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static spx.av.svr.StandInFixture.field;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import spx.av.BarGraph;
import spx.av.LineGraph;
import spx.net.ImgRecvCanvas;
import spx.net.RemoteServer;
import standin.AvServer;

/**
 * The stream tabs connected to the stand-in, which sends its image-stream announcements and AV
 * info to the default heartbeat address, where the preview and RemoteServer listen.
 */
public class StreamsPanelTest {

    private AvServer server;
    private RemoteServer remote;
    private StreamsPanel streams;
    private JTabbedPane tabs;

    /** Stream 0's source: 64x48 stripes at 10 pictures a second, unless overridden. */
    private void connect(String... overrides) throws Exception {
        // Overrides are appended after these defaults, and aCompressedSourceFormatHasNoPreview
        // relies on its StreamEnc-0.Source=2 replacing the 7 set here.
        String[] args = {"--port", "0", "StreamEnc-0.Source=7", "SrcTest-0.Pattern=2",
                "SrcTest-0.Size-Width=64", "SrcTest-0.Size-Height=48", "SrcTest-0.FrameRate=10"};
        String[] all = new String[args.length + overrides.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(overrides, 0, all, args.length, overrides.length);
        server = AvServer.start(all);
        // The no-argument constructor is used here, whereas StandInFixture passes null and a fixed
        // heartbeat port.
        remote = new RemoteServer();
        remote.connect("127.0.0.1", server.port());
        streams = Gui.onEdt(() -> {
            StreamsPanel s = new StreamsPanel();
            s.setup(remote);
            s.connect("Windows");
            return s;
        });
        tabs = Gui.onEdt(() -> Gui.find(streams, JTabbedPane.class, t -> true));
    }

    @After
    public void close() throws Exception {
        Gui.run(streams::disconnect);
        remote.close();
        server.close();
    }

    @Test
    public void renamingAStreamRetitlesItsTab() throws Exception {
        connect();
        Gui.run(() -> {
            // Tab 1 holds stream 1, and its name field is recognised by the default text Stream 1.
            JTextField name = Gui.find((StreamEncPanel) tabs.getComponentAt(1), JTextField.class,
                    t -> t.getText().equals("Stream 1"));
            name.setText("Camera");
            name.postActionEvent();
        });
        // The name is checked right after the action event with no wait; the tab title must
        // already have followed it.
        assertEquals("Camera", server.get("StreamEnc-1", "StreamName"));
        assertEquals("Camera", Gui.onEdt(() -> tabs.getTitleAt(1)));
    }

    @Test
    public void aSelectedClientsAvInfoReachesTheLatencyPanel() throws Exception {
        connect();
        // 127.0.0.1:6000, set as Object Control sets it.
        remote.setRemoteParameter("StreamEnc-0", "RecvClients", "2130706433:6000");
        StreamEncPanel tab = (StreamEncPanel) tabs.getComponentAt(0);
        // The client's radio button exists only after the panel has read RecvClients, so the test
        // waits for it before clicking.
        StandInFixture.waitFor("the client", () -> Gui.button(tab, JRadioButton.class, "127.0.0.1:6000") != null);
        Gui.run(() -> Gui.button(tab, JRadioButton.class, "127.0.0.1:6000").doClick());

        LineGraph graph = Gui.onEdt(() -> Gui.find(tab, LineGraph.class, g -> true));
        // The map is the graph's live field, so entries added later are visible in the waitFor
        // condition, which reads it on the event thread.
        Map<Integer, ?> lines = field(graph, "data");
        StandInFixture.waitFor("a latency point", () -> lines.containsKey(0));
        assertEquals(LineGraph.createColorFromIndex(0), graph.getLineColour(0));
        List<Double> intervals = field(Gui.onEdt(() -> Gui.find(tab, BarGraph.class, g -> true)), "currentValues");
        // The bar graph is expected to hold exactly two current values by the time the first
        // latency point has arrived.
        assertEquals(2, intervals.size());
    }

    @Test
    public void thePreviewShowsTheStreamsPicture() throws Exception {
        connect();
        ImgRecvCanvas canvas = Gui.onEdt(() -> Gui.find((StreamEncPanel) tabs.getComponentAt(0), ImgRecvCanvas.class, c -> true));
        // The canvas's image field stays null until the first picture has been received.
        StandInFixture.waitFor("a picture", () -> field(canvas, "image") != null);
        BufferedImage image = field(canvas, "image");
        // The 64 pixels match the Size-Width override in connect.
        assertEquals(64, image.getWidth());
        // The stripes: white first, blue seventh.
        assertEquals(0xffffffff, image.getRGB(0, 20));
        // getRGB returns the alpha byte as well, so opaque blue is compared as 0xff0000ff.
        assertEquals(0xff0000ff, image.getRGB(50, 20));
    }

    @Test
    public void aCompressedSourceFormatHasNoPreview() throws Exception {
        // A DirectShow source delivering Motion JPEG.
        connect("StreamEnc-0.Source=2", "SrcDShow-0.VideoOutput=64x48@10", "SrcDShow-0.OutputFormat=13");
        ImgRecvCanvas canvas = Gui.onEdt(() -> Gui.find((StreamEncPanel) tabs.getComponentAt(0), ImgRecvCanvas.class, c -> true));
        // For a compressed format the canvas sets a message in place of a picture, so msg is
        // awaited rather than image.
        StandInFixture.waitFor("the message", () -> field(canvas, "msg") != null);
        assertEquals("No preview (compressed)", field(canvas, "msg"));
    }
}
