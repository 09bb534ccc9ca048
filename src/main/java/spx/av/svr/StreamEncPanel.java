/*
 * Tab for one encoder stream on the remote server. It reads and writes the Enabled and StreamName
 * parameters of its StreamEnc-N object itself, and hosts child panels for distribution, priority,
 * source, encoder, recording, clients, latency and preview. setup runs the base setup first, then
 * sets up each child with the same server, stream number and platform, and links source to preview
 * and clients to latency. Edits to the enable box or the name field are sent to the server and
 * read back. A read-back name goes to the name field, three child panels and the tab title.
 */
package spx.av.svr;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import spx.net.RemoteServer;

/**
 * Settings panel for one encoder stream. Its remote object name is StreamEnc-N, where N is the
 * stream number, and its tab is the N-th in the streams panel.
 */
public class StreamEncPanel extends StreamPanel {
    private final static String STREAM_NAME = "StreamEnc";
    private final static String ENABLED_CMD = "Enabled";
    private final static String STREAM_NAME_CMD = "StreamName";

    /**
     * Used only to retitle this panel's tab when the stream name is read.
     */
    private final StreamsPanel streamsPanel;
    private final int tabIndex;

    /**
     * Set by setStreamNumber, e.g. "StreamEnc-3" for stream 3; null before that, so it must be set
     * before sync, either handler or the setStreamName calls in setup.
     */
    private String STREAM_OBJ = null;

    private JCheckBox channelEnableCheckBox;
    private ClientsPanel clientsPanel;
    private DistributionPanel distributionPanel;
    private JPanel dummyPanel;
    private EncPanel encoderPanel;
    private LatencyPanel latencyPanel;
    private JPanel namePanel;
    private JTextField nameValue;
    private PreviewPanel previewPanel;
    private PriorityPanel priorityPanel;
    private RecordPanel recordPanel;
    private SrcPanel sourcePanel;

    /**
     * Encoder streams are the first tabs, in stream order, so streamNum is also this tab's index.
     */
    public StreamEncPanel(StreamsPanel streamsPanel, int streamNum) {
        this.streamsPanel = streamsPanel;
        this.tabIndex = streamNum;
        initComponents();
    }

    @Override
    public void setup(RemoteServer server, int streamNum, String platform) {
        // The base setup syncs this panel, which hands the stream's name to the child panels.
        super.setup(server, streamNum, platform);
        sourcePanel.setup(server, streamNum, platform);
        // Both panels were built in initComponents, so previewPanel is not null here even though
        // its own setup comes a few lines later.
        sourcePanel.setPreviewPanel(previewPanel);
        encoderPanel.setup(server, streamNum, platform);
        recordPanel.setup(server, streamNum, platform);
        priorityPanel.setup(server, streamNum, platform);
        previewPanel.setup(server, streamNum, platform);
        latencyPanel.setup(server, streamNum, platform);
        clientsPanel.setup(server, streamNum, platform);
        // The clients and distribution panels get the remote object name, e.g. "StreamEnc-0", not
        // the display name that syncStreamName hands to the source, encoder and record panels.
        clientsPanel.setStreamName(STREAM_OBJ);
        // The latency panel handed over here has already been set up two lines above.
        clientsPanel.setLatencyPanel(latencyPanel);
        distributionPanel.setup(server, streamNum, platform);
        distributionPanel.setStreamName(STREAM_OBJ);
    }

    /**
     * Passes the disconnect on to the child panels below in the order shown; the enable box and
     * name field keep their last values.
     */
    @Override
    public void disconnect() {
        sourcePanel.disconnect();
        encoderPanel.disconnect();
        recordPanel.disconnect();
        clientsPanel.disconnect();
        latencyPanel.disconnect();
        previewPanel.disconnect();
    }

    /**
     * Only builds the object name; the tab index stays the one given to the constructor.
     */
    @Override
    protected void setStreamNumber(int streamNum) {
        STREAM_OBJ = String.format("%s-%d", STREAM_NAME, streamNum);
    }

    /**
     * Passed straight to the priority panel; nothing else in this tab receives it.
     */
    @Override
    public void setPriorityScheme(int priorityScheme) {
        priorityPanel.setPriorityScheme(priorityScheme);
    }

    /**
     * The enable state is read first, then the name; the name step also updates the child panels
     * and the tab title.
     */
    @Override
    protected void sync() {
        syncChannelEnableCheckBox();
        syncStreamName();
    }

    /**
     * setSelected fires no action event, so this read-back does not trigger
     * channelEnableCheckBoxActionPerformed and sends nothing back to the server.
     */
    private void syncChannelEnableCheckBox() {
        boolean enabled = remoteServer.getRemoteParameterAsBoolean(STREAM_OBJ, ENABLED_CMD);
        channelEnableCheckBox.setSelected(enabled);
    }

    /**
     * Shows the server's name for the stream in the name field and the tab title, and gives it to
     * the panels whose dialogs show it.
     */
    private void syncStreamName() {
        String name = remoteServer.getRemoteParameterAsString(STREAM_OBJ, STREAM_NAME_CMD);
        // A null name leaves the field, the child panels and the tab title unchanged; an empty
        // string is passed on as it is.
        if (name == null) {
            return;
        }
        nameValue.setText(name);
        sourcePanel.setStreamName(name);
        encoderPanel.setStreamName(name);
        recordPanel.setStreamName(name);
        // tabIndex equals the stream number, so stream 0 retitles the first tab.
        streamsPanel.setTabTitle(tabIndex, name);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        channelEnableCheckBox = new JCheckBox();
        namePanel = new JPanel();
        nameValue = new JTextField();
        distributionPanel = new DistributionPanel();
        priorityPanel = new PriorityPanel();
        sourcePanel = new SrcPanel();
        encoderPanel = new EncPanel();
        recordPanel = new RecordPanel();
        previewPanel = new PreviewPanel();
        clientsPanel = new ClientsPanel();
        latencyPanel = new LatencyPanel();
        dummyPanel = new JPanel();

        // Column 0 stacks the enable box, name box, distribution and priority panels in rows 0 to
        // 3. Row 4 holds clients, then latency across columns 1 and 2, then preview.
        setLayout(new GridBagLayout());

        channelEnableCheckBox.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        channelEnableCheckBox.setText("Enable");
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

        namePanel.setBorder(BorderFactory.createTitledBorder(null, "Name", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11))); // NOI18N
        namePanel.setLayout(new GridBagLayout());

        nameValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        // Twelve columns set the field's preferred width.
        nameValue.setColumns(12);
        nameValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nameValueActionPerformed(evt);
            }
        });
        // Losing focus also sends the name, with a null event that the handler ignores. Tabbing
        // out of the field therefore writes the name to the server even when it was not edited.
        nameValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                nameValueActionPerformed(null);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        namePanel.add(nameValue, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(namePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(distributionPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(priorityPanel, gridBagConstraints);

        // Source, encoder and record panels each span the four rows of the first column.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(sourcePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(encoderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        add(recordPanel, gridBagConstraints);

        // Clients, latency and preview share the row below.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(clientsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(latencyPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        add(previewPanel, gridBagConstraints);

        // The filler has one gap of 0 to Short.MAX_VALUE in each direction, so it asks for no
        // space but can grow into all that is spare.
        GroupLayout dummyPanelLayout = new GroupLayout(dummyPanel);
        dummyPanel.setLayout(dummyPanelLayout);
        dummyPanelLayout.setHorizontalGroup(
                dummyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));
        dummyPanelLayout.setVerticalGroup(
                dummyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));

        // Filler in a far row across every column; it takes the spare space so the panels above
        // stay packed at the top left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 511;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 2.0;
        gridBagConstraints.weighty = 2.0;
        add(dummyPanel, gridBagConstraints);
    }// </editor-fold>

    /**
     * Sends the box's new state as a boolean; the read-back then sets the box to whatever state
     * the server reports, even if that differs from the click.
     */
    private void channelEnableCheckBoxActionPerformed(ActionEvent evt) {
        remoteServer.setRemoteParameter(STREAM_OBJ, ENABLED_CMD, channelEnableCheckBox.isSelected());
        // Read back, so the box shows what the server holds.
        syncChannelEnableCheckBox();
    }

    /**
     * Sends the name on Enter or when the field loses focus, then shows the server's name, which
     * also retitles the tab.
     */
    private void nameValueActionPerformed(ActionEvent evt) {
        // Sends the text as typed, an empty string included. The field and tab then show whatever
        // name the server returns.
        remoteServer.setRemoteParameter(STREAM_OBJ, STREAM_NAME_CMD, nameValue.getText());
        syncStreamName();
    }
}
