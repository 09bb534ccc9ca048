package spx.av.svr;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;

public class StreamTestPanelTest {

    @Rule
    public StandInFixture standIn = new StandInFixture("SrcTest-0.DroppedPacketCount=7", "StreamEnc-0.Source=0");

    @Test
    public void disconnectStopsTheRecordPanelsPoll() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        // The hook matches object and parameter by regular expression, with the dot escaped; it
        // counts each read and passes on the stored value, so the panel still gets real data.
        standIn.server.onGet("ProRecord-0\\.Enabled", (o, p) -> {
            reads.incrementAndGet();
            return standIn.server.stored(o, p);
        });
        // Setup and disconnect run in the same event-thread task, so no timer event can be handled
        // in between.
        Gui.run(() -> {
            StreamTestPanel panel = new StreamTestPanel();
            panel.setup(standIn.remote, 0, "Windows");
            panel.disconnect();
        });
        int atDisconnect = reads.get();
        // The record poll's first read would come a second after the panel was made.
        Thread.sleep(1500);
        // Sleeping 1500 ms gives that one-second delay half a second to spare, so an unchanged
        // count means no read happened after disconnect.
        assertEquals(atDisconnect, reads.get());
    }

    /** The source box reports the test stream's SrcTest-N, though encoder stream N has no source, and the dialogs carry the stream's name. */
    @Test
    public void sourceIsTheTestSourceAndDialogsCarryTheStreamsName() throws Exception {
        StreamTestPanel panel = Gui.onEdt(() -> {
            StreamTestPanel p = new StreamTestPanel();
            standIn.frame.add(p);
            p.setup(standIn.remote, 0, "Windows");
            standIn.frame.pack();
            standIn.frame.setVisible(true);
            return p;
        });
        // Disconnecting in finally stops the panel's polling even when an assertion fails.
        try {
            SrcPanel source = StandInFixture.field(panel, "sourcePanel");
            JLabel dropped = StandInFixture.field(source, "droppedPacketsValue");
            // The 7 can only come from the SrcTest-0 override, because the encoder's own Source is
            // 0.
            StandInFixture.waitFor("the test source's packet loss", () -> dropped.getText().equals("7"));
            Gui.run(() -> Gui.button(source, JButton.class, "Configure...").doClick());
            assertEquals("Test 0 Test Source", StandInFixture.showing(SrcTestDialog.class).getTitle());
            RecordPanel record = StandInFixture.field(panel, "recordPanel");
            Gui.run(() -> Gui.button(record, JButton.class, "Configure...").doClick());
            assertEquals("Test 0 Record", StandInFixture.showing(RecordDialog.class).getTitle());
        } finally {
            Gui.run(panel::disconnect);
        }
    }
}
