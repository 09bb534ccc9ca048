/*
 * Shows a pixel buffer kept by native Windows code as a Swing component. setBitmapName has the
 * native side create a screen-sized bitmap, and a daemon timer requests a repaint every
 * updateInterval milliseconds. On each paint, paintComponent copies the bitmap's pixels into a
 * screen-sized BufferedImage and draws its top-left part at the component's size. Nothing is drawn
 * until a non-empty name has been set. close, also run from finalize, frees the native bitmap and
 * stops the timer.
 */
package spx.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.lang.management.ManagementFactory;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;

import spx.utils.SysUtils;

public class RadarDisplay extends JComponent
{
    // Use the screen dimensions as the component's max and then the paint
    // method will manually draw the correct amount
    private final int maxWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
    private final int maxHeight = Toolkit.getDefaultToolkit().getScreenSize().height;

    /**
     * Runs once, when the class is first used. On any other OS, class initialisation fails with
     * ExceptionInInitializerError, so no instance can be made. The native methods below are only
     * usable after the library load.
     */
    static
    {
        if (!SysUtils.isWindows())
            throw new UnsupportedOperationException("RadarDisplay is only supported on Windows");
        SysUtils.loadLibrary("spx_graphics_RadarDisplay", SysUtils.WINDOWS_32_BIT | SysUtils.WINDOWS_64_BIT);
    }

    private static final String JNI_LIB_NAME = "spx_graphics_RadarDisplay";
    /**
     * Returns a handle to the native bitmap, which is kept in nativeBitmapPtr. Zero there means
     * there is no bitmap, and a non-zero handle is later freed through destroyBitmap.
     */
    private native long createBitmap(String name, int width, int height);
    private native void destroyBitmap(long bitmapPtr);
    private native void getBitmapData(long bitmapPtr, int[] data, int width, int height);

    protected void getLatestBitmapData()
    {
        if (nativeBitmapPtr == 0)
            return;
        // Writes straight into the image's backing int array, so the image changes without a
        // further copy. The cast needs the compatible image to be int-backed, and the native side
        // is given the component's size, not the image's.
        int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        getBitmapData(nativeBitmapPtr, pixels, getWidth(), getHeight());
    }

    private BufferedImage image = null;
    protected BufferedImage getImage() { return image; }

    private String name = "";
    private String fullName = "";
    private long nativeBitmapPtr = 0;
    /**
     * Daemon timer, so it does not keep the JVM alive. Every repaint task of this component runs
     * on it.
     */
    private final Timer repaintTimer = new Timer("repaintTimer", true);
    private TimerTask repaintTask = null;
    /**
     * Repaint period in milliseconds; 50 gives about 20 repaints per second.
     */
    private int updateInterval = 50;

    public RadarDisplay()
    {
        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        // Allocated once at full screen size, so resizing the component never needs a new image;
        // painting uses only its top-left corner.
        this.image = gc.createCompatibleImage(maxWidth, maxHeight, Transparency.TRANSLUCENT);

        // Non-opaque with a fully transparent background, so Swing paints whatever lies behind the
        // component first.
        super.setOpaque(false);
        super.setBackground(new Color(0, 0, 0, 0));
        repaintTask = new TimerTask() {
            @Override
            public void run() {
                repaint();
            }
        };
        // First repaint at once, then every updateInterval ms. repaint may be requested from the
        // timer thread because Swing queues it.
        repaintTimer.schedule(repaintTask, 0l, updateInterval);
    }

    public void close()
    {
        // A cancelled Timer cannot schedule again, so setUpdateInterval throws
        // IllegalStateException after close.
        repaintTimer.cancel();
        if (nativeBitmapPtr != 0)
        {
            destroyBitmap(nativeBitmapPtr);
            // Zeroing the handle makes a second close, such as the one from finalize, skip the
            // native free.
            nativeBitmapPtr = 0;
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        close();
    }

    public void setBitmapName(String bitmapName)
    {
        name = bitmapName;
        // The native bitmap is created under fullName, which is the given name plus "-" plus the
        // JVM's runtime name. This makes the name passed to createBitmap differ between processes.
        fullName = name + "-" + ManagementFactory.getRuntimeMXBean().getName();

        // The previous bitmap is freed before a new one is made, so switching names holds at most
        // one native bitmap.
        if (nativeBitmapPtr != 0)
        {
            destroyBitmap(nativeBitmapPtr);
            nativeBitmapPtr = 0;
        }

        // A null or empty name leaves no bitmap, which turns painting off. A null name still
        // yields a fullName beginning "null-".
        if (name != null && name.length() > 0)
            nativeBitmapPtr = createBitmap(fullName, maxWidth, maxHeight);
    }

    public String getBitmapName()
    {
        return name;
    }

    public String getFullBitmapName()
    {
        return fullName;
    }

    public void setUpdateInterval(final int updateInterval)
    {
        this.updateInterval = updateInterval;
        // A TimerTask cannot be scheduled twice, so the old task is cancelled and a fresh one is
        // made. The period must be positive, or Timer.schedule throws IllegalArgumentException.
        repaintTask.cancel();
        repaintTask = new TimerTask() {
            @Override
            public void run() {
                repaint();
            }
        };
        repaintTimer.schedule(repaintTask, 0l, updateInterval);
    }

    public int getUpdateInterval()
    {
        return updateInterval;
    }

    @Override
    public void paintComponent(Graphics g) {

        // Without a native bitmap nothing is painted at all, not even the background.
        if (nativeBitmapPtr == 0)
            return;

        // Draws on a copy so that changes to the graphics state stay local; the copy is disposed
        // at the end.
        Graphics2D g2 = (Graphics2D) g.create();

        getLatestBitmapData();

        // Draw the image if there is one
        // Don't draw the image in its natural size here
        // since the component could change size after
        // the image has been set.
        if (image != null)
        {
            // Source and destination rectangles are the same size, so this copies the top-left
            // width × height pixels one to one, without scaling.
            g2.drawImage(image, 0, 0, getWidth(), getHeight(), 0, 0, getWidth(), getHeight(), null);
        }
        else
        {
            g2.setColor(new Color(0, 0, 0, 0));
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        g2.dispose();
    }
}
