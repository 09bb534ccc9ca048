/*
 * Provides the control panel for one test stream on a remote server: an Enable check box next to
 * source, record, clients, distribution and latency sub-panels laid out on a grid. setup passes
 * the server, stream number and platform to each sub-panel. If a server is present, setup then
 * reads the stream's enabled flag and name from the server object that setStreamNumber names.
 * Clicking the check box writes the flag to the server and reads it back, so the box shows the
 * value the server holds. disconnect forwards the call to the source, record, clients and latency
 * panels.
 */
package spx.av.svr;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import spx.net.RemoteServer;

public class StreamTestPanel extends StreamPanel {
    private final static String STREAM_NAME = "StreamTest";
    private final static String ENABLED_CMD = "Enabled";
    private final static String STREAM_NAME_CMD = "StreamName";

    /**
     * Server object name for this stream, such as "StreamTest-3" for stream 3. It is null until
     * setStreamNumber runs, and every remote read and write in this class uses it.
     */
    private String STREAM_OBJ = null;

    private JCheckBox channelEnableCheckBox;
    private ClientsPanel clientsPanel;
    private DistributionPanel distributionPanel;
    private JPanel dummyPanel;
    private LatencyPanel latencyPanel;
    private RecordPanel recordPanel;
    private SrcPanel sourcePanel;

    public StreamTestPanel() {
        initComponents();
    }

    @Override
    public void setup(RemoteServer server, int streamNum, String platform) {
        // The superclass setup runs first. The distribution and clients panels below get whatever
        // STREAM_OBJ holds at this point, which is null if setStreamNumber has not run yet.
        super.setup(server, streamNum, platform);
        distributionPanel.setup(server, streamNum, platform);
        distributionPanel.setStreamName(STREAM_OBJ);
        sourcePanel.setup(server, streamNum, platform);
        sourcePanel.setStreamType(SrcPanel.StreamType.TEST);
        clientsPanel.setup(server, streamNum, platform);
        clientsPanel.setStreamName(STREAM_OBJ);
        // The clients panel is given the latency panel before the latency panel's own setup has
        // run, two lines below.
        clientsPanel.setLatencyPanel(latencyPanel);
        recordPanel.setup(server, streamNum, platform);
        latencyPanel.setup(server, streamNum, platform);
        // With no server the panel is disabled and sync is skipped, because sync reads from
        // remoteServer directly.
        if (remoteServer != null) {
            setEnabled(true);
            sync();
        } else {
            setEnabled(false);
        }
    }

    @Override
    public void disconnect() {
        sourcePanel.disconnect();
        recordPanel.disconnect();
        clientsPanel.disconnect();
        latencyPanel.disconnect();
    }

    @Override
    protected void setStreamNumber(int streamNum) {
        // Stream 3 gives "StreamTest-3". StreamsPanel uses the same pattern when it reads this
        // stream's tab title.
        STREAM_OBJ = String.format("%s-%d", STREAM_NAME, streamNum);
    }

    /**
     * A test stream has no use for a priority scheme, so this override does nothing.
     */
    @Override
    public void setPriorityScheme(int priorityScheme) {
    }


    @Override
    protected void sync() {
        syncChannelEnableCheckBox();
        syncStreamName();
    }

    private void syncChannelEnableCheckBox() {
        // The server's value overwrites the box, so a click that the server did not keep is undone
        // here.
        boolean enabled = remoteServer.getRemoteParameterAsBoolean(STREAM_OBJ, ENABLED_CMD);
        channelEnableCheckBox.setSelected(enabled);
    }

    /**
     * Gives the server's name for the stream to the panels whose dialogs show it.
     */
    private void syncStreamName() {
        String name = remoteServer.getRemoteParameterAsString(STREAM_OBJ, STREAM_NAME_CMD);
        // A null reply leaves the source and record panels with the names they already had.
        if (name != null) {
            sourcePanel.setStreamName(name);
            recordPanel.setStreamName(name);
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        channelEnableCheckBox = new JCheckBox();
        sourcePanel = new SrcPanel();
        recordPanel = new RecordPanel();
        clientsPanel = new ClientsPanel();
        distributionPanel = new DistributionPanel();
        latencyPanel = new LatencyPanel();
        dummyPanel = new JPanel();

        setLayout(new GridBagLayout());

        channelEnableCheckBox.setText("Enable");
        // Null sizes make the check box fall back to its computed sizes.
        channelEnableCheckBox.setMaximumSize(null);
        channelEnableCheckBox.setMinimumSize(null);
        channelEnableCheckBox.setPreferredSize(null);
        channelEnableCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                channelEnableCheckBoxActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        add(channelEnableCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // The source and record panels span rows 0 and 1, beside the check box and the
        // distribution panel stacked in column 0.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(sourcePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        add(recordPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(clientsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(distributionPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        add(latencyPanel, gridBagConstraints);

        GroupLayout dummyPanelLayout = new GroupLayout(dummyPanel);
        dummyPanel.setLayout(dummyPanelLayout);
        dummyPanelLayout.setHorizontalGroup(
                dummyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));
        dummyPanelLayout.setVerticalGroup(
                dummyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 511 lies below every other row and carries the largest weights. This empty filler
        // therefore takes all spare space and keeps the real controls packed toward the top left.
        gridBagConstraints.gridy = 511;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 2.0;
        gridBagConstraints.weighty = 2.0;
        add(dummyPanel, gridBagConstraints);
    }// </editor-fold>


    private void channelEnableCheckBoxActionPerformed(ActionEvent evt) {
        // The new state is written first and then read back through syncChannelEnableCheckBox, so
        // the box always ends up matching the server.
        remoteServer.setRemoteParameter(STREAM_OBJ, ENABLED_CMD, channelEnableCheckBox.isSelected());
        syncChannelEnableCheckBox();
    }
}
