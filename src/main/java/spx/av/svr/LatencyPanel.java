package spx.av.svr;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

import spx.av.BarGraph;
import spx.av.LineGraph;
import spx.packets.AVInfo;

/**
 * Plots the latency of the client selected in the clients panel over time, in the colour of that
 * client's swatch, and shows the processing intervals of its latest report as bars.
 */
public class LatencyPanel extends StreamComponentPanel {

    public LatencyPanel() {
        initComponents();
        // Nothing is plotted until a client is selected.
        setEnabled(false);
    }

    /**
     * Called by the clients panel on a receive thread for each report of the selected client.
     * colourIndex is the index of the client's swatch colour, so it is also the line's index.
     */
    public void addLatencyInfo(AVInfo avInfo, int colourIndex) {
        latencyGraph.addPointForLine(avInfo.avgLatency, colourIndex);

        // In report order, which is the order of the key: Encode, Net, Decode, Display.
        LinkedList<Double> intervals = new LinkedList<Double>();
        for (AVInfo.AVProcInfo proc : avInfo.procInfo) {
            intervals.add((double) proc.intervalMsecs);
        }
        intervalGraph.setValues(intervals);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled line graph draws nothing and drops its points.
        latencyGraph.setEnabled(enabled);
        if (!enabled) {
            intervalGraph.setValues(new LinkedList<Double>());
        }
    }

    public void disconnect() {
        setEnabled(false);
    }

    /**
     * The reports come through the clients panel, so the stream number is not needed.
     */
    @Override
    protected void setStreamNumber(int streamNum) {
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        latencyGraph = new LineGraph();
        intervalGraph = new BarGraph();

        setBorder(BorderFactory.createTitledBorder(null, "Latency", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11))); // NOI18N
        setLayout(new GridBagLayout());

        latencyGraph.setYAxisUnits("ms");
        // Reports come once a second, so points up to 3 s apart are still joined.
        latencyGraph.setLineBreakTime(3000);
        latencyGraph.setPreferredSize(new Dimension(200, 80));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(latencyGraph, gridBagConstraints);

        intervalGraph.setBackground(new java.awt.Color(0, 0, 0));
        intervalGraph.setPreferredSize(new Dimension(200, 30));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(intervalGraph, gridBagConstraints);
    }// </editor-fold>

    // Variables declaration
    private BarGraph intervalGraph;
    private LineGraph latencyGraph;
    // End of variables declaration
}
