package spx.av.svr;

import static org.junit.Assert.assertEquals;
import static spx.av.svr.EncPanelTest.all;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JSpinner;

import org.junit.Test;

import spx.net.RemoteServer;
import standin.AvServer;

/** Mb/s spinners send bits per second rounded, not truncated. */
public class BitrateRoundingTest {

    @Test
    public void mbpsSpinnersRoundToBitsPerSecond() throws Exception {
        String[] objs = { "EncMatrox-0", "EncNvidia-0", "EncWma-0", "EncWmv-0", "SrcDvp-0" };
        List<String> args = new ArrayList<>(List.of("--port", "0",
                "EncNvidia-0.PeakBitrate=1001000", "SrcDvp-0.PeakBitrate=1001000"));
        for (String obj : objs) {
            args.add(obj + ".Bitrate=1001000");
        }
        try (AvServer server = AvServer.start(args.toArray(new String[0]))) {
            RemoteServer rm = new RemoteServer();
            rm.connect("127.0.0.1", server.port());
            JFrame frame = Gui.onEdt(JFrame::new);
            ComponentDialog[] dialogs = Gui.onEdt(() -> new ComponentDialog[] {
                new EncMatroxDialog(frame, false), new EncNvidiaDialog(frame, false),
                new EncWmaDialog(frame, false), new EncWmvDialog(frame, false), new SrcDvpDialog(frame, false) });
            // Opening a dialog writes back what it shows: 1.001 Mb/s must stay 1001000 (not 1000999).
            for (int i = 0; i < objs.length; i++) {
                ComponentDialog d = dialogs[i];
                Gui.run(() -> d.setup(rm, 0));
                assertEquals(objs[i], 1001000, rm.getRemoteParameterAsLong(objs[i], "Bitrate"));
            }
            assertEquals(1001000, rm.getRemoteParameterAsLong("EncNvidia-0", "PeakBitrate"));
            assertEquals(1001000, rm.getRemoteParameterAsLong("SrcDvp-0", "PeakBitrate"));
            // 0.7 Mb/s stepped up by 0.1 is 0.7999999999999999 in doubles: 800000 (not 799999).
            JSpinner wma = all(dialogs[2].getContentPane(), JSpinner.class).get(0);
            Gui.run(() -> {
                wma.setValue(0.7);
                wma.setValue(wma.getNextValue());
            });
            assertEquals(800000, rm.getRemoteParameterAsLong("EncWma-0", "Bitrate"));
            Gui.run(frame::dispose);
            rm.disconnect();
        }
    }
}
