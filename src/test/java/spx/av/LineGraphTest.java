/*
 * These tests paint a LineGraph straight into a 200 by 100 offscreen image through paintComponent,
 * with no window. They then find what was drawn by scanning for exact pixel colours. The title
 * test sorts red pixels into regions. The baseline test gives each line its own colour and uses
 * rowOf to find the first row each colour reaches. The timer test reads each graph's private timer
 * by reflection and schedules a task on it that reports whether its thread is a daemon.
 */
package spx.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LineGraphTest {

    /** Axis titles show in the foreground colour: x along the bottom, y upwards in the left strip. */
    @Test
    public void axisTitlesAreDrawnInTheForegroundColour() {
        LineGraph graph = new LineGraph();
        // The size has to match the image, because paintComponent lays out against the component's
        // own size, not the image's.
        graph.setSize(200, 100);
        graph.setBackground(Color.BLACK);
        graph.setForeground(Color.RED);
        graph.setXAxisTitle("TIME");
        graph.setYAxisTitle("LOAD");
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        graph.paintComponent(g);
        g.dispose();

        // top starts past the last row and bottom before the first, so the first red pixel in the
        // left strip sets both. If none is found, bottom - top is -101 and the last assertion
        // fails.
        int top = 100, bottom = -1;
        boolean xTitle = false, inPlot = false;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                if (image.getRGB(x, y) != Color.RED.getRGB()) {
                    continue;
                }
                // Rows 80 and below count as the x title strip. Above that, x >= 12 counts as plot
                // area and x < 12 as the left strip that should hold the y title.
                if (y >= 80) {
                    xTitle = true;
                } else if (x >= 12) {
                    inPlot = true;
                } else {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        assertTrue("x title", xTitle);
        assertFalse("y title drawn into the plot", inPlot);
        // A span of 15 or more rows inside a 12-pixel-wide strip means the text runs vertically
        // rather than across.
        assertTrue("y title reads upwards", bottom - top >= 15);
    }

    /** With an x title the zero line sits on the strip's top edge, full scale stays inside and the title below. */
    @Test
    public void xAxisTitleStripOnlyLiftsTheBaselineByItsHeight() {
        LineGraph graph = new LineGraph();
        graph.setSize(200, 100);
        // Grid lines and axis labels are turned off to keep other drawing out of the colour scan,
        // so blue should come only from the title.
        graph.setShowGridLines(false);
        graph.setShowAxisLabels(false);
        graph.setForeground(Color.BLUE);
        graph.setXAxisTitle("TIME");
        graph.setLineColour(0, Color.RED);
        graph.setLineColour(1, Color.GREEN);
        long now = System.currentTimeMillis();
        graph.addPointForLine(now - 2000, 100, 0);
        graph.addPointForLine(now - 1500, 100, 0);
        graph.addPointForLine(now - 2000, 0, 1);
        graph.addPointForLine(now - 1500, 0, 1);
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        graph.paintComponent(g);
        g.dispose();

        // In a 100-row image the zero line at row 90 means the title strip takes exactly 10 rows.
        // Full scale stays at row 4, inside the top.
        assertEquals("full scale", 4, rowOf(image, Color.RED));
        assertEquals("zero", 90, rowOf(image, Color.GREEN));
        // rowOf returns the first blue row, so every title pixel lies below the zero line.
        assertTrue("x title in the strip", rowOf(image, Color.BLUE) > 90);
    }

    /**
     * Scans row by row and returns the first row holding a pixel of exactly that RGB, or -1 if
     * there is none. For a thick line this is its top row.
     */
    private static int rowOf(BufferedImage image, Color colour) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) == colour.getRGB()) {
                    return y;
                }
            }
        }
        return -1;
    }

    /** The repaint timers run on daemon threads, so a graph never keeps the JVM alive. */
    @Test
    public void timerThreadsAreDaemons() throws Exception {
        assertTrue("LineGraph", timerRunsOnDaemon(new LineGraph(), LineGraph.class));
        assertTrue("BarGraph", timerRunsOnDaemon(new BarGraph(), BarGraph.class));
    }

    /**
     * getDeclaredField finds only fields declared by the given class itself, so each graph class
     * must be passed as the one that declares timer.
     */
    private static boolean timerRunsOnDaemon(Object graph, Class<?> type) throws Exception {
        Field field = type.getDeclaredField("timer");
        field.setAccessible(true);
        CompletableFuture<Boolean> daemon = new CompletableFuture<>();
        ((Timer) field.get(graph)).schedule(new TimerTask() {
            @Override
            public void run() {
                // Completes with whether the timer's own thread, the one running this task, is a
                // daemon.
                daemon.complete(Thread.currentThread().isDaemon());
            }
        }, 0);
        // Waits at most 5 seconds. If the timer never runs the task, get throws TimeoutException
        // and the test fails.
        return daemon.get(5, TimeUnit.SECONDS);
    }
}
