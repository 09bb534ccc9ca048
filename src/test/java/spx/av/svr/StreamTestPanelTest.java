package spx.av.svr;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;

public class StreamTestPanelTest {

    @Rule
    public StandInFixture standIn = new StandInFixture();

    @Test
    public void disconnectStopsTheRecordPanelsPoll() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        standIn.server.onGet("ProRecord-0\\.Enabled", (o, p) -> {
            reads.incrementAndGet();
            return standIn.server.stored(o, p);
        });
        Gui.run(() -> {
            StreamTestPanel panel = new StreamTestPanel();
            panel.setup(standIn.remote, 0, "Windows");
            panel.disconnect();
        });
        int atDisconnect = reads.get();
        // The record poll's first read would come a second after the panel was made.
        Thread.sleep(1500);
        assertEquals(atDisconnect, reads.get());
    }
}
