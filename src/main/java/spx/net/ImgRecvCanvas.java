/*
 * Decodes raw frames passed to setData into a BufferedImage and paints it letterboxed on a black
 * or blue background. Overlays mark a disabled state, recent packet drops and an optional text
 * message. Two daemon timers share state with the painter: one clears receivingData when frames
 * stop arriving, and the other undoes each setError after five seconds. setData, setEnabled and
 * setMessage request a repaint themselves; blank and setBlueWhenNoData only show on the next one.
 */
package spx.net;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;

import spx.utils.Ticker;

/**
 * A component that can be used to display an image.
 *
 */
public class ImgRecvCanvas extends JComponent
{
    private BufferedImage image = null;
    /**
     * Starts false, so the grey overlay shows until setEnabled(true) is called.
     */
    private boolean enabled = false;
    private final AtomicInteger error = new AtomicInteger(); // Changed on two threads
    private Timer errorTimer = new Timer("ImgRecvCanvasErrorProcesss", true);
    private Timer timeoutTimer = new Timer("ImgRecvCanvasTimeout", true);
    private Ticker lastImageTime = new Ticker();
    private boolean receivingData = false;
    private boolean blueWhenNoData = false;
    private String msg = null;

    public ImgRecvCanvas()
    {
        // Checks once a second, after a one-second delay. Only when the ticker last reset by
        // setData reports more than 2000 while data is flagged as arriving does it clear the flag
        // and repaint, switching paintComponent to the no-data look.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (lastImageTime.getDiff() > 2000
                    && receivingData)
                {
                    receivingData = false;
                    repaint();
                }
            }
        }, 1000, 1000);
    }

    @Override
    public void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g.create();

        if (!receivingData && blueWhenNoData)
            g2.setColor(Color.BLUE);
        else
            g2.setColor(Color.BLACK);
        g2.fillRect(0, 0, this.getWidth(), getHeight());

        // With blueWhenNoData off, the last frame stays on screen after the timeout; with it on,
        // the blue background shows alone.
        if ((receivingData || !blueWhenNoData) && this.image != null)
        {
            float xScale = ((float) this.getWidth()) / image.getWidth();
            float yScale = ((float) this.getHeight()) / image.getHeight();
            // The smaller scale keeps the aspect ratio. A 400×300 component and an 800×400 image
            // give scales of 0.5 and 0.75, so the image is drawn 400×200 at (0, 50).
            float scale = (xScale < yScale) ? xScale : yScale;
            int requiredW = (int) (scale * image.getWidth());
            int requiredH = (int) (scale * image.getHeight());
            g2.drawImage(this.image, (getWidth() - requiredW) / 2, (getHeight() - requiredH) / 2, requiredW, requiredH, null);
        }

        if (!enabled)
        {
            // Half-transparent grey over everything drawn so far.
            g2.setColor(new Color(100, 100, 100, 128));
            g2.fill(new Rectangle(0, 0, this.getWidth(), this.getHeight()));
        }

        if (error.get() > 0)
        {
            g2.setColor(Color.RED);
            g2.drawString("Packets are being dropped",  10, 10);
        }

        if (msg != null)
        {
            g2.setColor(Color.red);
            Rectangle2D msgBounds = g2.getFontMetrics().getStringBounds(msg, g2);
            // Centres the text horizontally; y is the baseline, placed at half height.
            int x = (int) ((this.getWidth() - msgBounds.getWidth()) / 2);
            g2.drawString(msg, x, this.getHeight() / 2);
        }

        g2.dispose();
    }

    public void setData(byte data[], int streamWidth, int streamHeight, int streamType, int x, int y, int w, int h)
    {
        //
        // Decode the stream into currentData
        //
        ByteBuffer byteBuf = ByteBuffer.wrap(data);
        // Multi-byte pixels are read low byte first.
        byteBuf.order(ByteOrder.LITTLE_ENDIAN);

        int[] intData = null;
        if (streamType == 1)
        {
            IntBuffer intBuf = byteBuf.asIntBuffer();
            intData = new int[intBuf.remaining()];
            int i = 0;
            while (intBuf.remaining() > 0)
            {
                // Keeps the low 24 bits and subtracts 1 << 24, which sets the top byte to 0xff:
                // 0x00123456 - 0x01000000 is 0xFF123456. So the sent top byte is dropped and every
                // pixel is opaque, with the group's first byte in the lowest 8 bits.
                intData[i++] = (intBuf.get() & 0xffffff) - (1 << 24);
            }
        }
        else if (streamType == 0) // (Blue << 16) + (Green << 8) + Red = BGR color pattern
        {
            // One pixel per three bytes; a trailing one or two bytes are ignored.
            intData = new int[byteBuf.remaining() / 3];
            int i = 0;
            while (byteBuf.remaining() > 2)
            {
                int r = (byteBuf.get());
                int g = (byteBuf.get() << 8);
                int b = (byteBuf.get() << 16);
                // The masks undo sign extension of the byte reads. A byte 0x80 reads as -128, << 8
                // gives -32768, and & 0xff00 turns that back into 0x8000. The first byte lands in
                // bits 0-7 and the third in bits 16-23.
                intData[i++] = (0xff << 24) + (b & 0xff0000) + (g & 0xff00) + (r & 0xff);
            }
        }
        else if (streamType == 2)
        {
            // Each four bytes hold two luma samples and one shared pair of chroma samples, making
            // two pixels, hence one int per two bytes. Trailing bytes short of four are ignored.
            intData = new int[byteBuf.remaining() / 2];
            int i = 0;
            while (byteBuf.remaining() > 3)
            {
                int c0 = (byteBuf.get() & 0xff) - 16;
                int d = (byteBuf.get() & 0xff) - 128;
                int c1 = (byteBuf.get() & 0xff) - 16;
                int e = (byteBuf.get() & 0xff) - 128;

                // Used this color formula
                /*
                 * R = 1.164(Y - 16) + 1.596(V - 128)          = 298C0 + 409E + 128
                 * G = 1.164(Y - 16) - 0.391(U - 128) - 0.813(V - 128)     = 298C0 - 100D - 208E + 128
                 * B = 1.164(Y - 16)                   + 2.018(U - 128)	    = 298C0 + 516D + 128
                 */
                intData[i++] = (0xff << 24)
                    + ((clip((298 * c0 + 409 * e + 128) >> 8) << 16) & 0xff0000)
                    + ((clip((298 * c0 - 100 * d - 208 * e + 128) >> 8) << 8) & 0xff00)
                    + (clip((298 * c0 + 516 * d + 128) >> 8) & 0xff);

                // Coefficients are scaled by 256; adding 128 rounds and >> 8 divides back, then
                // clip clamps each channel to 0-255. Luma 235 with neutral chroma gives (298 × 219
                // + 128) >> 8 = 255, white, and luma 16 gives 0, black. This pixel differs from
                // the previous one only in its luma.
                intData[i++] = (0xff << 24)
                    + ((clip((298 * c1 + 409 * e + 128) >> 8) << 16) & 0xff0000)
                    + ((clip((298 * c1 - 100 * d - 208 * e + 128) >> 8) << 8) & 0xff00)
                    + (clip((298 * c1 + 516 * d + 128) >> 8) & 0xff);
            }
        }
        else
            return;

        // The product is taken in long so large sizes cannot wrap: 65536 × 65536 would be 0 in int
        // and pass. A frame with too few decoded pixels is dropped without a repaint, while
        // surplus pixels are ignored.
        if (streamWidth <= 0 || streamHeight <= 0
            || (long) streamWidth * streamHeight > intData.length)
            return;

        //
        // Create an image of the correct size
        //
        if (this.image == null
            || streamWidth != this.image.getWidth()
            || streamHeight != this.image.getHeight())
        {
            // Replaced only when the stream size changes, so same-size frames reuse it. setRGB
            // converts the ARGB ints into this premultiplied layout.
            this.image = new BufferedImage(streamWidth, streamHeight, BufferedImage.TYPE_4BYTE_ABGR_PRE);
        }
        this.image.setRGB(0, 0, streamWidth, streamHeight, intData, 0, streamWidth);

        lastImageTime.setNow();
        // Marks data as arriving, so the timeout task and paintComponent leave the no-data look.
        receivingData = true;

        repaint();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        repaint();
    }

    public void blank()
    {
        // Takes effect on the next repaint, which then shows only the background and overlays.
        image = null;
    }

    public void setBlueWhenNoData(boolean blueWhenNoData)
    {
        this.blueWhenNoData = blueWhenNoData;
    }

    public boolean getBlueWhenNoData()
    {
        return this.blueWhenNoData;
    }

    public void setMessage(String msg)
    {
        this.msg = msg;
        repaint();
    }

    public void setError()
    {
        error.incrementAndGet();
        // Each call schedules its own decrement 5000 ms later, so the warning lasts until five
        // seconds after the latest drop. For example, calls at 0 s and 3 s leave the count at 2,
        // which becomes 1 at 5 s and 0 at 8 s.
        errorTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                error.decrementAndGet();
            }
        }, 5000);
    }

    private int clip(int val)
    {
        if (val < 0)
            return 0;
        if (val > 255)
            return 255;
        return val;
    }
}
