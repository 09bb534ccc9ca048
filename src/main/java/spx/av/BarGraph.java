/*
 * A Swing panel that draws a list of millisecond values as coloured bars laid end to end across
 * its width, above a four-entry key. Callers pass values to setValues from any thread. A
 * background timer queues a repaint on the event thread every updateInterval ms. paintComponent
 * copies the list under its lock, rescales maxSum so the total fits, then draws the bars, the "0
 * ms" and maxSum labels and the key. maxSum carries over from one paint to the next and changes
 * only by doubling or halving.
 */
package spx.av;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

public class BarGraph extends JPanel {
    
    
    /**
     * Fires every updateInterval ms on its own daemon thread, so it never keeps the JVM alive. The
     * repaint is handed to the event thread through invokeLater.
     */
    private Timer timer = new Timer("BarGraphDraw", true);
    /**
     * Read only once, when the constructor schedules the timer, so setting it later changes only
     * what getUpdateInterval returns.
     */
    private int updateInterval = 400;
    /**
     * Shared between callers of setValues and the painting thread, so both sides synchronize on
     * this list itself.
     */
    private final LinkedList<Double> currentValues = new LinkedList<Double>();
    /**
     * Total in ms that fills the full width; paintComponent keeps it between a third of the
     * current sum and the sum itself by powers of two.
     */
    private double maxSum = 100.0;
    
    /**
     * Indexed the same way as the key labels in paintComponent, so bar i and key entry i share a
     * colour.
     */
    private Color[] colours = new Color[4];

    /**
     * Creates new form BarGraph
     */
    public BarGraph() {
        initComponents();
        
        colours[0] = new Color(128, 0, 0);
        colours[1] = new Color(0, 128, 0);
        colours[2] = new Color(0, 0, 128);
        colours[3] = new Color(128, 128, 0);
        
        // The first repaint fires one interval after construction, then repeats at the same fixed
        // period for the life of the panel.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        repaint();
                    }
                });
            }
        }, updateInterval, updateInterval);
    }
    
    /**
     * Replaces the whole contents under the lock, so a paint sees either the old list or the new
     * one and never a mix; the caller's list is not kept.
     */
    public void setValues(LinkedList<Double> values) {
        synchronized(this.currentValues) {
            

            this.currentValues.clear();
            this.currentValues.addAll(values);
        }
    }
    
    public void setUpdateInterval(int updateInterval) {
        this.updateInterval = updateInterval;
    }
    
    public int getUpdateInterval() {
        return this.updateInterval;
    }
    
    @Override
    public void paintComponent(Graphics g)
    {
        Graphics2D g2 = null;
        LinkedList<Double> copyOfValues = null;
        try
        {
            // A separate Graphics is used so colour and font changes do not leak into the caller's
            // context; the finally block disposes it.
            g2 = (Graphics2D)g.create();
            g2.setColor(this.getBackground());  
            g2.fillRect(0, 0, this.getWidth(), this.getHeight());
            
            copyOfValues = new LinkedList<Double>();
            // Copying under the lock keeps the lock short and lets the drawing loop run without
            // racing setValues.
            synchronized(this.currentValues) {
                copyOfValues.addAll(this.currentValues);
            }
            
            double sum = 0.0;
            for (Double d : copyOfValues) {
                sum += d;
            }
            
            // With a zero sum the scale is left as it was rather than halved toward nothing.
            // Example: sum 250 with maxSum 100 doubles to 200, then to 400; 250 is not below
            // 400/3, so 400 stays. Sum 30 with maxSum 100 halves once to 50 and stops, because 30
            // is not below 16.7.
            if (sum > 0.0) {
                while (sum > this.maxSum) {
                    this.maxSum *= 2;
                }
                while (sum < this.maxSum / 3.0) {
                    this.maxSum /= 2;
                }
            }
            
            // draw the actual graph
            int keyH = 12;
            int w = getWidth();
            int h = getHeight();

            int index = 0;
            int x = 0;
            for (Double d : copyOfValues) {
                // check we've not run out of colours
                int colIndex = index;
                // Only the fifth and later values fall back to the first colour; indices 0 to 3
                // keep their own.
                if (index >= colours.length) {
                    colIndex = 0;
                }
                
                // get colour 
                Color col = colours[colIndex];
                
                // get column with to draw
                int barW = (int)(w * d / this.maxSum);
                
                // draw column
                g2.setColor(col);
                // Bars stop 12 px above the bottom, leaving that strip for the key. Width is
                // w*d/maxSum truncated, so w 400, maxSum 200 and d 50 give 100 px; bars follow
                // each other from x, so their total stays within w.
                g2.fillRect(x, 0, barW, h - keyH);
                
                x += barW;
                index++;
            }
            
            // draw max values
            g2.setFont(new Font("sansserif", Font.PLAIN, 10));
            g2.setColor(Color.WHITE);
            g2.drawString("0 ms", 1, h - keyH - 1);
            // The right label starts 41 px in from the right edge, enough for a short figure in
            // this 10-point font.
            g2.drawString(String.format("%.0f ms", maxSum), w - 41, h - keyH - 1);
            
            // display Key
            String[] keys = {"Encode", "Net", "Decode", "Display"};
            g2.setFont(new Font("sansserif", Font.PLAIN, 9));
            x = 0;
            // Key entries are spread evenly: with w 400 each slot is (400-4)/4 = 99 px, holding an
            // 8 px colour square and its label 12 px in.
            for (int i = 0; i < 4; i++) {
                // columns colour
                g2.setColor(colours[i]);
                g2.fillRect(x + 2, h - keyH + 2, keyH - 4, keyH - 4);
                
                // column label
                g2.setColor(Color.WHITE);
                g2.drawString(keys[i], x + keyH, h - 2);
                
                x += (w - 4) / 4;
            }
        }
        finally
        {
            if (g2 != null) {
                g2.dispose();
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout with no child components; the panel only sets its grey border and draws
        // everything in paintComponent.
        setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 398, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 298, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents
}
