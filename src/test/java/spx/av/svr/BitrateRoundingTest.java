/*
 * Each of six objects starts with Bitrate 1001000, plus PeakBitrate 1001000 on two of them.
 * Setting up each dialog writes back what it shows, so the server values must come back exact. A
 * spinner step from 0.7 must then store 800000, both in the WMA dialog and in the server's
 * priority panel.
 */
package spx.av.svr;

import static org.junit.Assert.assertEquals;
import static spx.av.svr.EncPanelTest.all;

import java.util.stream.Stream;

import javax.swing.JSpinner;

import org.junit.Rule;
import org.junit.Test;

/** Mb/s spinners send bits per second rounded, not truncated. */
public class BitrateRoundingTest {

    /**
     * The order matches the dialogs array, so index i pairs each object with its dialog.
     */
    private static final String[] OBJS = {
        "EncMatrox-0", "EncNvidia-0", "EncWma-0", "EncWmv-0", "SrcCondor-0", "SrcDvp-0" };

    /**
     * Builds "<object>.Bitrate=1001000" for each object in OBJS, then adds the two PeakBitrate
     * settings.
     */
    @Rule
    public StandInFixture fx = new StandInFixture(Stream.concat(Stream.of(OBJS).map(o -> o + ".Bitrate=1001000"),
            Stream.of("EncNvidia-0.PeakBitrate=1001000", "SrcDvp-0.PeakBitrate=1001000")).toArray(String[]::new));

    @Test
    public void mbpsSpinnersRoundToBitsPerSecond() throws Exception {
        ComponentDialog[] dialogs = Gui.onEdt(() -> new ComponentDialog[] {
            new EncMatroxDialog(fx.frame, false), new EncNvidiaDialog(fx.frame, false),
            new EncWmaDialog(fx.frame, false), new EncWmvDialog(fx.frame, false),
            new SrcCondorDialog(fx.frame, false), new SrcDvpDialog(fx.frame, false) });
        // Opening a dialog writes back what it shows: 1.001 Mb/s must stay 1001000 (not 1000999).
        for (int i = 0; i < OBJS.length; i++) {
            ComponentDialog d = dialogs[i];
            // Each dialog is set up on the event thread for object number 0, and its Bitrate is
            // checked right after.
            Gui.run(() -> d.setup(fx.remote, 0));
            assertEquals(OBJS[i], "1001000", fx.value(OBJS[i], "Bitrate"));
        }
        assertEquals("1001000", fx.value("EncNvidia-0", "PeakBitrate"));
        assertEquals("1001000", fx.value("SrcDvp-0", "PeakBitrate"));
        // 0.7 Mb/s stepped up by 0.1 is 0.7999999999999999 in doubles: 800000 (not 799999).
        JSpinner wma = all(dialogs[2].getContentPane(), JSpinner.class).get(0);
        Gui.run(() -> {
            wma.setValue(0.7);
            wma.setValue(wma.getNextValue());
        });
        assertEquals("800000", fx.value("EncWma-0", "Bitrate"));
        // The server's Max (Mb/s) likewise.
        SvrPriorityPanel priority = Gui.onEdt(SvrPriorityPanel::new);
        // The first spinner of the server priority panel is Max (Mb/s).
        JSpinner max = all(priority, JSpinner.class).get(0);
        Gui.run(() -> {
            // setup comes before the value changes, so the changes go to fx.remote.
            priority.setup(fx.remote);
            max.setValue(0.7);
            max.setValue(max.getNextValue());
        });
        assertEquals("800000", fx.value("Svr", "TotalMaxBandwidth"));
    }
}
