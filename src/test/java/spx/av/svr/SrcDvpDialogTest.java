package spx.av.svr;

import static org.junit.Assert.assertEquals;
import static spx.av.svr.StandInFixture.field;
import static spx.av.svr.Gui.onEdt;

import javax.swing.JComboBox;
import javax.swing.JSpinner;

import org.junit.Rule;
import org.junit.Test;

public class SrcDvpDialogTest {

    /**
     * The test expects the dialog to show this value 0 as CBR.
     */
    @Rule
    public StandInFixture fx = new StandInFixture("SrcDvp-0.RateControl=0");

    /** Constant bitrate needs the bitrate; quality is for the quality modes. */
    @Test
    public void cbrOffersTheBitrateNotTheQuality() throws Exception {
        // The dialog is never made visible; setup alone fills and enables its controls.
        SrcDvpDialog dialog = onEdt(() -> {
            SrcDvpDialog d = new SrcDvpDialog(fx.frame, false);
            d.setup(fx.remote, 0);
            return d;
        });
        assertEquals("CBR", onEdt(((JComboBox<?>) field(dialog, "rateControlValue"))::getSelectedItem));
        assertEquals(true, onEdt(((JSpinner) field(dialog, "bitrateValue"))::isEnabled));
        assertEquals(true, onEdt(((JSpinner) field(dialog, "peakBitrateValue"))::isEnabled));
        assertEquals(false, onEdt(((JSpinner) field(dialog, "qualityValue"))::isEnabled));
    }
}
