package spx.av.svr;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;

/** The server's Record All box connected to the stand-in. */
public class SvrRecordPanelTest {

    @Rule
    public StandInFixture fx = new StandInFixture();

    @Test
    public void disconnectStopsThePoll() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        fx.server.onGet("ProMultiRecord\\.Enabled", (o, p) -> {
            reads.incrementAndGet();
            return fx.server.stored(o, p);
        });
        Gui.run(() -> {
            SvrRecordPanel panel = new SvrRecordPanel();
            panel.setup(fx.remote);
            panel.setEnabled(true);
            panel.disconnect();
        });
        int atDisconnect = reads.get();
        // The poll's first read would come a second after the panel was made.
        Thread.sleep(1500);
        assertEquals(atDisconnect, reads.get());
    }
}
