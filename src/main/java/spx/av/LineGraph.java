/*
 * A Swing panel that plots timestamped values as one or more coloured line series over a sliding
 * time window ending at the data source's clock. Callers add points from any thread through
 * addPoint or addPointForLine, which store them per line index and record the clock offset. One
 * daemon timer thread runs two tasks: one queues repaints on the event thread, and one rescales
 * heightSpan once a second from the largest stored value. paintComponent draws titles, grid lines,
 * the series and the scale, and removes points older than the window. A ReentrantLock guards the
 * shared maps. The mouse wheel zooms the window between 5 and 300 seconds.
 */
package spx.av;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JPanel;

public class LineGraph extends JPanel implements MouseWheelListener {
    
    /**
     * Each wheel notch multiplies the time span by this factor to zoom in, or divides by it to
     * zoom out.
     */
    private static final float ZOOM_FACTOR = 0.8f;
    private static final long MIN_TIME_SPAN = 5; // seconds
    private static final long MAX_TIME_SPAN = 300; // seconds
    
    /**
     * Guards data, lineColours and heightSpan across the timer thread, the callers that add points
     * and painting.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Both tasks below run on this single background daemon thread, so it never keeps the JVM
     * alive.
     */
    private Timer timer = new Timer(true);
    /**
     * Line index to a map of timestamp in ms to value. Both maps are sorted, so series draw in
     * index order and points draw in time order.
     */
    private TreeMap<Integer, SortedMap<Long, Double>> data = new TreeMap<Integer, SortedMap<Long, Double>>();
    private TreeMap<Integer, Color> lineColours = new TreeMap<Integer, Color>();
    private long timeSpan = 30; // seconds
    /**
     * Holds the timestamp of the most recently added point minus the local clock at that moment;
     * paint adds it to the current time to find the right edge.
     */
    private long timeOffset = 0; // offset between the time of received data and local time
    /**
     * The value drawn near the top of the plot area; it is also the figure shown as the top scale
     * label.
     */
    private double heightSpan = 100.0;
    /**
     * Two consecutive points at least this many ms apart are not joined, leaving a gap in the
     * line.
     */
    private long lineBreakTime = 1000; // milliseconds
    private boolean showAxisLabels = true;
    private String xAxisTitle = null;
    private String yAxisTitle = null;
    private String yAxisUnits = null;
    private boolean showGridLines = true;
    private boolean autoAdjustHeight = true;
    private long xGridLineSpacing = 5000; // in ms
    private double yGridLineSpacing = 25.0; // in units
    /**
     * Read only when the constructor schedules the repaint task, so setting it later does not
     * change the repaint rate.
     */
    private int updateInterval = 400;
    /**
     * Creates new form LineGraph
     */
    public LineGraph() {
        
        this.lineColours.put(0, new Color(0xff, 0, 0));

        initComponents();
        
        this.addMouseWheelListener(this);
        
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
        
        // The rescale task starts after one second and repeats every second on the same timer
        // thread as the repaint task.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Skips this round rather than waiting when a paint or an add holds the lock, so
                // the shared timer thread is not held up.
                if (!lock.tryLock()) {
                    return;
                }

                try {
                    // While the panel is disabled, every stored point is dropped each second.
                    if (!isEnabled()) {
                        data.clear();
                        return;
                    }
                    
                    // adjust height to the next 1, 2 or 5 multiple of a power of 10
                    if (autoAdjustHeight) {
                        // Starting from 0 means negative values never raise the scale.
                        double maxValue = 0;

                        for (Map.Entry<Integer, SortedMap<Long, Double>> entry : data.entrySet()) {
                            // find max value over all lines

                            for (Map.Entry<Long, Double> item : entry.getValue().entrySet()) {
                                double value = item.getValue().doubleValue();

                                maxValue = Math.max(maxValue, value);
                            }
                        }

                        // With no data, or no value above 0, the scale drops to 1; the return
                        // still runs the finally block that unlocks.
                        if (maxValue == 0) {
                            heightSpan = 1;
                            return;
                        }

                        // Rounds up to the next 1, 2 or 5 step: 37 gives powers 100, 50 and 20; 37
                        // is above 20 but not 50, so the span becomes 50. 0.3 gives 1, 0.5 and 0.2
                        // and ends at 0.5. Exactly 100 gives 100, because 100 is above 50.
                        double nextPowerOf10 = Math.pow(10, Math.ceil(Math.log10(maxValue)));
                        double nextMultipleOf5 = nextPowerOf10 / 2;
                        double nextMultipleOf2 = nextPowerOf10 / 5;

                        if (maxValue > nextMultipleOf5) {
                            heightSpan = nextPowerOf10;
                        }
                        else if (maxValue > nextMultipleOf2) {
                            heightSpan = nextMultipleOf5;
                        }
                        else {
                            heightSpan = nextMultipleOf2;
                        }
                    }
                }
                finally {
                    lock.unlock();
                }
            }
        }, 1000, 1000);
    }
    
    public void addPoint(double value) {
        // Stamps the point with the local clock, which makes timeOffset near zero.
        addPoint(new Date().getTime(), value);
    }
        
    public void addPoint(long time, double value) {
        this.addPointForLine(time, value, 0);
    }
    
    public void addPointForLine(double value, int lineIndex) {
        addPointForLine(new Date().getTime(), value, lineIndex);
    }
    
    /**
     * Creates the series and its colour the first time a line index is seen. A second value at the
     * same time for the same line replaces the first.
     */
    public void addPointForLine(long time, double value, int lineIndex) {
        this.lock.lock();
        
        try {
            if (!this.lineColours.containsKey(lineIndex)) {
                this.lineColours.put(lineIndex, createColorFromIndex(lineIndex));
            }

            if (!this.data.containsKey(lineIndex)) {
                this.data.put(lineIndex, new TreeMap<Long, Double>());
            }

            // Every add overwrites the offset, so the window follows the clock of the last point
            // added. A point stamped 5000 ms ahead of local time shifts the right edge 5 s
            // forward.
            timeOffset = time - new Date().getTime();
            this.data.get(lineIndex).put(time, value);
        }
        finally {
            this.lock.unlock();
        }
    }
    
    public void setLineColour(int lineIndex, Color colour) {
        this.lock.lock();
        try {
            this.lineColours.put(lineIndex, colour);
        }
        finally {
            this.lock.unlock();
        }
    }
    
    /**
     * Gives null for a line index that has neither received a point nor had a colour set.
     */
    public Color getLineColour(int lineIndex) {
        return this.lineColours.get(lineIndex);
    }
    
    public void setShowAxisLabels(boolean show) {
        this.showAxisLabels = show;
    }
    
    public boolean getShowAxisLabels() {
        return this.showAxisLabels;
    }
    
    public void setShowGridLines(boolean show) {
        this.showGridLines = show;
    }
    
    public boolean getShowGridLines() {
        return this.showGridLines;
    }
    
    public void setXGridLineSpacing(long spacing) {
        this.xGridLineSpacing = spacing;
    }
    
    public long getXGridLineSpacing() {
        return this.xGridLineSpacing;
    }
    
    public void setYGridLineSpacing(double spacing) {
        this.yGridLineSpacing = spacing;
        // Also resets the scale to five grid steps, so a spacing of 20 gives a span of 100. When
        // auto adjust is on and data exists, the rescale task replaces it within a second.
        this.heightSpan = spacing * 5;
    }
    
    public double getYGridLineSpacing() {
        return this.yGridLineSpacing;
    }
    
    public void setYAxisUnits(String units) {
        this.yAxisUnits = units;
    }
    
    public String getYAxisUnits() {
        return this.yAxisUnits;
    }
    
    public void setXAxisTitle(String title) {
        this.xAxisTitle = title;
    }
    
    public String getXAxisTitle() {
        return this.xAxisTitle;
    }
    
    public void setYAxisTitle(String title) {
        this.yAxisTitle = title;
    }
    
    public String getYAxisTitle() {
        return this.yAxisTitle;
    }
    
    /**
     * In seconds; the mouse wheel also changes this value.
     */
    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }
    
    public long getTimeSpan() {
        return this.timeSpan;
    }
    
    public void setLineBreakTime(long lineBreakTime) {
        this.lineBreakTime = lineBreakTime;
    }
    
    public long getLineBreakTime() {
        return this.lineBreakTime;
    }
    
    public void setAutoAdjustHeight(boolean autoAdjust) {
        this.autoAdjustHeight = autoAdjust;
    }
    
    public boolean getAutoAdjustHeight() {
        return this.autoAdjustHeight;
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
        
        // A separate Graphics is used so transforms and colours do not leak into the caller's
        // context; both exit paths dispose it.
        g2 = (Graphics2D)g.create();
        g2.setColor(this.getBackground());  
        g2.fillRect(0, 0, this.getWidth(), this.getHeight());
        
        // A disabled panel shows only its background.
        if (!this.isEnabled()) {
            g2.dispose();
            return;
        }
        
        // get start and end times
        Date now = new Date();        
        // The window ends at the source's current time and spans timeSpan seconds back from it.
        long endTime = now.getTime() + this.timeOffset;
        long startTime = endTime - this.timeSpan * 1000L;
        
        int x = 0;
        int y = 0;
        int width = this.getWidth();
        int height = this.getHeight();
      
        // The lock is held through drawing because the series loop also removes old points from
        // the shared maps.
        this.lock.lock();
        
        try {
            g2.setFont(new Font("sansserif", Font.PLAIN, 10));
            g2.setColor(this.getForeground());
            
            // draw x axis title
            if (this.xAxisTitle != null) {
                // The x title reserves a 10 px strip at the bottom, below the plot.
                height -= 10;
                
                g2.drawString(this.xAxisTitle, width / 2, height + 9); 
            }

            // draw y axis title
            if (this.yAxisTitle != null) {
                // The y title takes a 10 px strip on the left, and everything after it is offset
                // by x.
                width -= 10;
                x += 10;
            
                // Turned a quarter turn to read upwards, from the middle of the left strip.
                AffineTransform at = g2.getTransform();
                g2.rotate(-Math.PI / 2);
                // After the quarter turn, the point (-height/2, 9) lands at screen (9, height/2),
                // so the title starts mid-height and reads bottom to top.
                g2.drawString(this.yAxisTitle, -height / 2, 9);
                g2.setTransform(at);
            } 
            
            // draw grid lines
            if (this.showGridLines) {
                g2.setColor(new Color(100, 100, 100));

                // draw x grid lines
                if (this.xGridLineSpacing > 0.0) {
                    // Each step rounds up to the next whole multiple of the spacing, so lines sit
                    // on absolute times: a start of 12300 ms with spacing 5000 gives a first line
                    // at 15000.
                    for (long xPos = startTime; xPos < endTime; xPos += this.xGridLineSpacing) {
                        
                        long xTime = ((xPos / this.xGridLineSpacing) + 1) * this.xGridLineSpacing;
                        // Time maps linearly across the width: with width 300 and a 30 s span, a
                        // point 15000 ms after the start lands at x + 150.
                        int xPx = (int)(x + width * (xTime - startTime) / (this.timeSpan * 1000L));
                        g2.drawLine(xPx, y, xPx, y + height);
                    }
                }

                // draw y grid lines
                if (this.yGridLineSpacing > 0.0) {
                    double ySpacing = this.yGridLineSpacing;

                    // check that gridlines are not too close together
                    while (this.heightSpan / ySpacing > 16.0) {
                        ySpacing *= 2.0;
                    }

                    // At least 1 px, so the loop below always advances even when the spacing is
                    // tiny next to the span.
                    long increment = (long)Math.max(height * ySpacing / this.heightSpan, 1.0);

                    // Lines go from the bottom of the plot area upward, one increment apart.
                    for (long yPos = 0; yPos < height; yPos += increment) {
                        int yPx = (int)(height - y - yPos);
                        g2.drawLine(x, yPx, x + width, yPx);
                    }                    
                }
            }
            
            // draw each line series
            for (Map.Entry<Integer, SortedMap<Long, Double>> entry : this.data.entrySet()) {
                g2.setColor(this.lineColours.get(entry.getKey()));

                // draw along for each two points
                long lastTime = 0;
                double lastVal = 0;
                boolean firstPoint = true;
                // An explicit iterator is used so expired points can be removed while walking the
                // series in ascending time.
                for (Iterator<Long> valIt = entry.getValue().keySet().iterator(); valIt.hasNext();) {
                    long pointTime = valIt.next().longValue();
                    double pointVal = entry.getValue().get(pointTime).doubleValue();

                    // ignore and remove very old points
                    if (pointTime < startTime) {
                        valIt.remove();
                        continue;
                    }

                    // draw line between points (ignore consecutive points which are far apart in time)
                    if (firstPoint) {
                        firstPoint = false;
                    }
                    else if (pointTime - lastTime < this.lineBreakTime) {                    
                        int x1 = (int) (x + width * (lastTime - startTime) / (this.timeSpan * 1000L));
                        int x2 = (int) (x + width * (pointTime - startTime) / (this.timeSpan * 1000L));
                        // The 0.95 factor keeps a value equal to heightSpan just below the top
                        // edge: with height 200, span 100 and value 50, y is 200 - 95 = 105.
                        int y1 = (int)(height - y - height * lastVal / this.heightSpan * 0.95);
                        int y2 = (int)(height - y - height * pointVal / this.heightSpan * 0.95);
                        g2.drawLine(x1, y1, x2, y2);
                    }

                    lastTime = pointTime;
                    lastVal = pointVal;
                }
            }
            
            // drawn scale
            if (this.showAxisLabels) {
                g2.setColor(Color.WHITE);

                String topLabel = null;
                String bottomLabel = null;
                String format;

                // Two decimals below 1, one below 10, none above.
                if (this.heightSpan < 1) {
                    format = "%.2f";
                }
                else if (this.heightSpan < 10) {
                    format = "%.1f";
                }
                else {
                    format = "%.0f";
                }

                if (this.yAxisUnits != null) {
                    topLabel = String.format(format + " %s", this.heightSpan, this.yAxisUnits);
                    bottomLabel = String.format("0 %s", yAxisUnits);
                }
                else {
                    topLabel = String.format(format, this.heightSpan);
                    bottomLabel = "0";
                }

                g2.drawString(topLabel, 1, 8);

                g2.drawString(bottomLabel, 1, this.getHeight() - 1);
            }
        }
        finally {
            this.lock.unlock();
            g2.dispose();
        }
    }
    
    /**
     * Maps a line index to a point on a 16-step red, yellow, green, cyan, blue ramp. The index
     * formula turns indices 0 to 15 into steps 4j + k for an index of 4k + j, so neighbouring
     * lines land four steps apart. For example, 0 gives red, 1 yellow, 2 green and 3 blue, and
     * index 16 repeats red. A negative index gives a negative step, and the Color constructor then
     * throws IllegalArgumentException.
     */
    public static Color createColorFromIndex(int lineIndex) {
        int r, g, b;
        int pointer = ((lineIndex * 4) % 16) + ((lineIndex % 16) / 4);
        
        if (pointer < 4) {
            r = 0xFF;
            g = 0xFF * pointer / 4;
            b = 0;
        }
        else if (pointer < 8) {
            r = 0xFF * (8 - pointer) / 4;
            g = 0xFF;
            b = 0;
        }
        else if (pointer < 12) {
            r = 0;
            g = 0xFF * (12 - pointer) / 4;
            b = 0xFF * (pointer - 8) / 4;
        }
        else {
            r = 0;
            g = 0xFF * (pointer - 12) / 4;
            b = 0xFF;
        }
        
        return new Color(r, g, b);
    }

    // MouseWheelListener
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {        
        // Negative rotation means the wheel moved away from the user; zero falls into the zoom-out
        // branch and leaves the span unchanged.
        int notches = e.getWheelRotation();

        // wheel scrolled up (notches negative) zooms in, scrolled down (notches positive) zooms out
        if (notches < 0) {
            // zoom in => time span decreases
            this.timeSpan *= Math.pow(ZOOM_FACTOR, Math.abs(notches));
            this.timeSpan = Math.max(this.timeSpan, MIN_TIME_SPAN);
        }
        else {
            // zoom out => time span increases
            this.timeSpan *= (1 / Math.pow(ZOOM_FACTOR, Math.abs(notches)));
            // Repeated zooming out stops at MAX_TIME_SPAN; the new span shows on the next timer
            // repaint.
            this.timeSpan = Math.min(this.timeSpan, MAX_TIME_SPAN);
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

        // Generated defaults: a black background, a grey border and a small preferred size; the
        // plot itself is drawn in paintComponent.
        this.setBackground(new java.awt.Color(0, 0, 0));
        this.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));
        this.setPreferredSize(new java.awt.Dimension(100, 50));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 393, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 224, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents
}
