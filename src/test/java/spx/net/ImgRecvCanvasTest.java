package spx.net;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

public class ImgRecvCanvasTest {

    /** Two pixels of each format as the canvas paints them at 1:1 (RGB). */
    static int[] painted(int format, int... data) throws Exception {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        int[] rgb = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            ImgRecvCanvas canvas = new ImgRecvCanvas();
            canvas.setSize(2, 1);
            canvas.setEnabled(true);
            canvas.setData(bytes, 2, 1, format, 0, 0, 2, 1);
            BufferedImage out = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
            canvas.paintComponent(out.getGraphics());
            out.getRGB(0, 0, 2, 1, rgb, 0, 2);
        });
        return new int[] {rgb[0] & 0xffffff, rgb[1] & 0xffffff};
    }

    /** A canvas's timers do not keep the program running. */
    @Test
    public void timersAreDaemons() {
        new ImgRecvCanvas();
        int timers = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("ImgRecvCanvas")) {
                assertTrue(t.getName(), t.isDaemon());
                timers++;
            }
        }
        assertTrue(timers >= 2);
    }

    @Test
    public void formats() throws Exception {
        // 0: BGR, 3 bytes a pixel.
        assertArrayEquals(new int[] {0xf02010, 0xff0000}, painted(0, 0x10, 0x20, 0xf0, 0, 0, 0xff));
        // 1: 32-bit little-endian ARGB; the alpha byte is ignored.
        assertArrayEquals(new int[] {0x302010, 0xffffff}, painted(1, 0x10, 0x20, 0x30, 0, 0xff, 0xff, 0xff, 0x7f));
        // 2: YUYV, two pixels sharing U and V: Y 81 and 235 with U 90, V 240.
        assertArrayEquals(new int[] {0xff0000, 0xffb3b2}, painted(2, 81, 90, 235, 240));
    }
}
