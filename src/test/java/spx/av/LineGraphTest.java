package spx.av;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class LineGraphTest {

    /** Axis titles show in the foreground colour: x along the bottom, y upwards in the left strip. */
    @Test
    public void axisTitlesAreDrawnInTheForegroundColour() {
        LineGraph graph = new LineGraph();
        graph.setSize(200, 100);
        graph.setBackground(Color.BLACK);
        graph.setForeground(Color.RED);
        graph.setXAxisTitle("TIME");
        graph.setYAxisTitle("LOAD");
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        graph.paintComponent(g);
        g.dispose();

        int top = 100, bottom = -1;
        boolean xTitle = false, inPlot = false;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                if (image.getRGB(x, y) != Color.RED.getRGB()) {
                    continue;
                }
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
        assertTrue("y title reads upwards", bottom - top >= 15);
    }
}
