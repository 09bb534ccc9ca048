package spx.av.svr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static spx.av.svr.Gui.onEdt;
import static spx.av.svr.StandInFixture.field;

import java.awt.EventQueue;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JSpinner;

import org.junit.Rule;
import org.junit.Test;

/** Filling a dialog from the server leaves the server as it was. */
public class DialogSyncTest {

    @Rule
    public StandInFixture fx = new StandInFixture("EncMatrox-0.OutputFormat=5", "EncWma-0.OutputFormat=5",
            "EncWmv-0.RateControl=1", "EncWmv-0.NumEncodeThreads=6", "SrcDvp-0.RateControl=1");

    /** A code that no combo entry stands for is shown as the first entry, not written back as it. */
    @Test
    public void syncKeepsCodesTheCombosLack() throws Exception {
        Gui.run(() -> {
            new EncMatroxDialog(fx.frame, false).setup(fx.remote, 0);
            new EncWmaDialog(fx.frame, false).setup(fx.remote, 0);
            new EncWmvDialog(fx.frame, false).setup(fx.remote, 0);
            new SrcDvpDialog(fx.frame, false).setup(fx.remote, 0);
        });
        assertEquals("5", fx.value("EncMatrox-0", "OutputFormat"));
        assertEquals("5", fx.value("EncWma-0", "OutputFormat"));
        assertEquals("1", fx.value("EncWmv-0", "RateControl"));
        assertEquals("6", fx.value("EncWmv-0", "NumEncodeThreads"));
        assertEquals("1", fx.value("SrcDvp-0", "RateControl"));
    }

    /** The capture area is read once and never overwritten with a mix of old and new fields. */
    @Test
    public void captureAreaSyncWritesNoMixedArea() throws Exception {
        ConcurrentLinkedQueue<String> served = new ConcurrentLinkedQueue<>();
        fx.server.onGet("SrcScreen-0\\.Area-.*", (o, p) -> {
            served.add(p + "=" + fx.server.stored(o, p));
            return fx.server.stored(o, p);
        });
        Gui.run(() -> new SrcScreenDialog(fx.frame, false).setup(fx.remote, 0));
        assertEquals(Set.of("Area-Pos-X=0", "Area-Pos-Y=0", "Area-Size-Width=640", "Area-Size-Height=480"),
                new HashSet<>(served));
    }

    /** The device poll fills the controls on the event thread, where the user's edits run. */
    @Test
    public void deviceRefreshRunsOnTheEventThread() throws Exception {
        for (ComponentDialog d : onEdt(() -> new ComponentDialog[] {
            new SrcMFDialog(fx.frame, false), new SrcDShowDialog(fx.frame, false) })) {
            CompletableFuture<Boolean> onEventThread = new CompletableFuture<>();
            JSpinner deviceIndex = field(d, "deviceIndexValue");
            Gui.run(() -> {
                deviceIndex.addChangeListener(e -> onEventThread.complete(EventQueue.isDispatchThread()));
                d.setup(fx.remote, 0);
            });
            assertTrue(d.getClass().getSimpleName(), onEventThread.get(5, TimeUnit.SECONDS));
        }
    }
}
