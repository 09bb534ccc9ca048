/*
 * Shows a remote server's CPU load, network bandwidth, version and license number in a titled
 * panel of labels and two line graphs. The constructor builds the GUI and a polling Runnable once.
 * connect schedules that Runnable every 500 ms, reads version and license a single time, and
 * enables the graphs. The polling task and disconnect share updaterHandle: disconnect cancels it
 * and resets every value label to "---". The task checks that handle after each remote read, so a
 * late run cannot undo the reset. Every remote read goes through the inherited remoteServer with
 * the object name SVR_OBJ.
 */
package spx.av.svr;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import spx.sc.net.Utils;
import spx.utils.ComponentPanel;

public class SvrInfoPanel extends ComponentPanel
{
    /**
     * Object name sent with every remote query; the four constants below choose which of its
     * parameters is read.
     */
    private static final String SVR_OBJ = "Svr";
    private static final String TOTAL_CPU_LOAD_CMD = "TotalCpuLoad";
    private static final String TOTAL_BANDWIDTH_CMD = "TotalBandwidth";
    private static final String VERSION_CMD = "Version";
    private static final String LICENSE_NUM_CMD = "LicenseNum";
    
    // Private variables.
    private ScheduledFuture<?> updaterHandle = null;
    /**
     * Built once in the constructor and rescheduled by every connect. updaterHandle, declared just
     * above, holds the handle from the latest schedule call and stays null until the first
     * connect.
     */
    private Runnable infoTask = null;
    
    /**
     * initComponents must run first because it creates the two graphs whose series 0 colour is set
     * next.
     */
    public SvrInfoPanel()
    {
        initComponents();
        netLoadGraph.setLineColour(0, Color.GREEN);
        cpuLoadGraph.setLineColour(0, Color.GREEN);        
        
        // Create threads to perform GUI updating.
        infoTask = new Runnable()
        {
            // One polling tick reads CPU first, then bandwidth. Each read is followed by the
            // cancel check before any label or graph is touched, so the two values can be dropped
            // independently.
            @Override
            public void run()
            {
                // Get the cpu load.
                double cpuPercentage = remoteServer.getRemoteParameterAsFloat(SVR_OBJ, TOTAL_CPU_LOAD_CMD);
                // A run that disconnect cancelled while it read, or that its own failed read
                // disconnected, must not overwrite the reset labels.
                if (updaterHandle.isCancelled())
                    return;
                // %.0f rounds to a whole percent and %% prints a literal sign, so 37.6 shows as
                // "38%". Math.round gives the graph the same whole number as a long.
                cpuLoad.setText(String.format("%.0f%%", cpuPercentage));
                cpuLoadGraph.addPoint(Math.round(cpuPercentage));                
                
                // Get the bandwidth.
                long bitsPerSec = remoteServer.getRemoteParameterAsLong(SVR_OBJ, TOTAL_BANDWIDTH_CMD);
                if (updaterHandle.isCancelled())
                    return;
                // The label text comes from Utils.formatBandwidth, while the graph is given
                // megabits per second to match its Mb/s axis, so 2,500,000 bits/s plots as 2.5.
                netLoad.setText(Utils.formatBandwidth(bitsPerSec));
                netLoadGraph.addPoint(bitsPerSec / 1e6);
            }
        };
    }
    
    /**
     * Starts polling with no initial delay and a 500 ms period, then fetches version and license
     * once, since the task does not poll them. Each connect replaces updaterHandle with the new
     * schedule's handle.
     */
    public void connect()
    {
        // Start regular GUI updater task.
        updaterHandle = schedule(infoTask, 0, 500, TimeUnit.MILLISECONDS, true);
        
        // Get the version.
        String versionString = remoteServer.getRemoteParameterAsString(SVR_OBJ, VERSION_CMD);
        // The version string is shown exactly as returned by the remote read.
        version.setText(versionString);
        
        // Get the license.
        int licenseNum = remoteServer.getRemoteParameterAsInt(SVR_OBJ, LICENSE_NUM_CMD);
        // Only a positive number counts as a license, so zero or any negative value shows "Not
        // Licensed". The high 16 bits print with at least three digits and the low 16 with at
        // least four, so 65538 (0x00010002) shows as "001-0002".
        if (licenseNum > 0)
            license.setText(String.format("%03d-%04d", (licenseNum >> 16) & 0xffff, licenseNum & 0xffff));
        else
            license.setText("Not Licensed");
        
        // The graphs start disabled in initComponents; they are switched on only here and off
        // again in disconnect.
        netLoadGraph.setEnabled(true);
        cpuLoadGraph.setEnabled(true);         
    }
    
    /**
     * The null check covers a disconnect before any connect. cancel(false) does not interrupt a
     * run already in progress; that run sees the cancelled task after its reads and leaves the
     * labels reset below.
     */
    public void disconnect()
    {        
        if (updaterHandle != null)
            updaterHandle.cancel(false); 
        
        // Version and license are reset along with the polled values, back to the "---" text that
        // initComponents starts them with.
        cpuLoad.setText("---");
        netLoad.setText("---");
        version.setText("---");
        license.setText("---");
        
        netLoadGraph.setEnabled(false);
        cpuLoadGraph.setEnabled(false);        
    }
    
    // NetBeans controlled function.
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        // The grid has three columns. Rows 0 and 2 pair a caption spanning two columns with a
        // value in column 2, and rows 1 and 3 hold the CPU and network graphs across all three
        // columns. Rows 4 and 5 pair the version and license captions in column 0 with values
        // spanning columns 1 and 2.
        cpuLoadLabel = new javax.swing.JLabel();
        cpuLoad = new javax.swing.JLabel();
        cpuLoadGraph = new spx.av.LineGraph();
        netLoadLabel = new javax.swing.JLabel();
        netLoad = new javax.swing.JLabel();
        netLoadGraph = new spx.av.LineGraph();
        versionLabel = new javax.swing.JLabel();
        licenseLabel = new javax.swing.JLabel();
        version = new javax.swing.JLabel();
        license = new javax.swing.JLabel();

        setBorder(BorderFactory.createTitledBorder(null, "Information", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11)));
        setFont(new Font("Segoe UI", Font.PLAIN, 11));
        setLayout(new java.awt.GridBagLayout());

        cpuLoadLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        cpuLoadLabel.setText("Total CPU Load:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(cpuLoadLabel, gridBagConstraints);

        cpuLoad.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        cpuLoad.setHorizontalAlignment(SwingConstants.CENTER);
        cpuLoad.setText("---");
        cpuLoad.setMaximumSize(new Dimension(75, 14));
        cpuLoad.setMinimumSize(new Dimension(75, 14));
        cpuLoad.setPreferredSize(new Dimension(75, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The value cells carry the only horizontal weight, so extra width goes to the value
        // columns rather than to the captions.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(cpuLoad, gridBagConstraints);

        cpuLoadGraph.setYAxisUnits("%");
        cpuLoadGraph.setEnabled(false);
        cpuLoadGraph.setLineBreakTime(2000L);
        cpuLoadGraph.setMinimumSize(new Dimension(100, 35));
        cpuLoadGraph.setPreferredSize(new Dimension(100, 35));

        // The graph's own GroupLayout has only a stretchable empty gap on each axis, so it lays
        // out no child components.
        GroupLayout cpuLoadGraphLayout = new GroupLayout(cpuLoadGraph);
        cpuLoadGraph.setLayout(cpuLoadGraphLayout);
        cpuLoadGraphLayout.setHorizontalGroup(
            cpuLoadGraphLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 213, Short.MAX_VALUE)
        );
        cpuLoadGraphLayout.setVerticalGroup(
            cpuLoadGraphLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 33, Short.MAX_VALUE)
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(cpuLoadGraph, gridBagConstraints);

        netLoadLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        netLoadLabel.setText("Network Load:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(netLoadLabel, gridBagConstraints);

        netLoad.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        netLoad.setHorizontalAlignment(SwingConstants.CENTER);
        netLoad.setText("---");
        netLoad.setMaximumSize(new Dimension(75, 14));
        netLoad.setMinimumSize(new Dimension(75, 14));
        netLoad.setPreferredSize(new Dimension(75, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(netLoad, gridBagConstraints);

        netLoadGraph.setYAxisUnits("Mb/s");
        // Grid lines every 0.5 on the Mb/s axis, the unit the polling task plots in.
        netLoadGraph.setYGridLineSpacing(0.5);
        netLoadGraph.setEnabled(false);
        netLoadGraph.setMinimumSize(new Dimension(100, 35));
        netLoadGraph.setPreferredSize(new Dimension(100, 35));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(netLoadGraph, gridBagConstraints);

        versionLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        versionLabel.setText("Version:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(versionLabel, gridBagConstraints);

        licenseLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        licenseLabel.setText("License:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(licenseLabel, gridBagConstraints);

        version.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        version.setHorizontalAlignment(SwingConstants.CENTER);
        version.setText("---");
        version.setMaximumSize(new Dimension(100, 14));
        version.setMinimumSize(new Dimension(100, 14));
        version.setPreferredSize(new Dimension(100, 14));
        version.setRequestFocusEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(version, gridBagConstraints);

        license.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        license.setHorizontalAlignment(SwingConstants.CENTER);
        license.setText("---");
        license.setMaximumSize(new Dimension(100, 14));
        license.setMinimumSize(new Dimension(100, 14));
        license.setPreferredSize(new Dimension(100, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(license, gridBagConstraints);
    }// </editor-fold>                      

    // NetBeans variables.                   
    private javax.swing.JLabel cpuLoad;
    private javax.swing.JLabel cpuLoadLabel;
    private spx.av.LineGraph cpuLoadGraph;
    private javax.swing.JLabel license;
    private javax.swing.JLabel licenseLabel;
    private javax.swing.JLabel netLoad;
    private javax.swing.JLabel netLoadLabel;
    private spx.av.LineGraph netLoadGraph;
    private javax.swing.JLabel version;
    private javax.swing.JLabel versionLabel;
}
