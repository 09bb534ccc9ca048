/*
 * Shows a Swing dialog that mirrors one Condor source object on a remote server and writes each
 * control change back to it. The remote object name is built from the stream number, and every
 * read and write goes through remoteServer under that name. sync() pulls every parameter into the
 * controls, with updatingGui raised so the combo box handlers ignore the events that programmatic
 * selection fires. Each control's handler sends its value and then re-reads that parameter, so the
 * control shows what the server kept. A video standard change runs a full resync, because the set
 * of inputs and the other settings are read again.
 */
package spx.av.svr;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;

import spx.av.ConnectType;
import spx.av.GopType;
import spx.av.H264Profile;
import spx.av.VideoStandard;
import spx.utils.IPAddressFormatterFactory;

/**
 * Holds the controls and handlers for one stream's Condor source. Call setStreamNumber before sync
 * or any handler runs, since each remote call is keyed by the object name that method builds.
 */
public class SrcCondorDialog extends ComponentDialog {

    private static final String CONDOR_ADDRESS_CMD = "CondorAddressString";
    private static final String CHANNEL_CMD = "Channel";
    private static final String VIDEO_STANDARD_CMD = "VideoStandard";
    private static final String NUM_INPUTS_CMD = "NumInputs";
    private static final String INPUT_TYPE_CMD = "InputType";
    private static final String INPUT_NUM_CMD = "InputNum";
    private static final String BITRATE_CMD = "Bitrate";
    private static final String IFRAME_INTERVAL_CMD = "IFrameInterval";
    private static final String GOP_TYPE_CMD = "GopType";
    private static final String H264_PROFILE_CMD = "H264Profile";
    private static final String SRC_NAME = "SrcCondor";

    /**
     * Remote object name, such as "SrcCondor-3" for stream 3. It stays null until setStreamNumber
     * runs, so any remote call made before that passes a null object name.
     */
    private String SRC_OBJ = null;

    /**
     * Radios built by initInputs for the current input count, kept so the next rebuild can take
     * them out of inputSelectGroup as well as out of the panel.
     */
    private LinkedList<Component> inputRadios = new LinkedList<Component>();

    /** Creates new form SrcCondorDialog */
    public SrcCondorDialog(java.awt.Window parent, boolean modal) {
        // Only builds the controls; nothing is read from the server until sync is called.
        super(parent, modal);
        initComponents();
    }

    @Override
    public void setStreamName(String name) {
        // The stored name is reused later when the metadata dialog is first created, so its title
        // matches this one.
        streamName = name;
        setTitle(String.format("%s Condor Source", streamName));
        // The metadata dialog exists only after the Metadata button has been pressed once; before
        // that, its title is set when it is created.
        if (metaDialog != null) {
            metaDialog.setTitle(String.format("%s Condor Source Metadata", streamName));
        }

    }

    @Override
    public void sync() {
        // The public entry point; all reading is done by syncDevice.
        syncDevice();
    }

    @Override
    protected void setStreamNumber(int streamNum) {
        this.streamNum = streamNum;
        // Every parameter name below is sent together with this object name, so changing the
        // stream number moves all later reads and writes to another remote object.
        SRC_OBJ = String.format("%s-%d", SRC_NAME, streamNum);
    }

    /**
     * Reads every parameter in turn and refreshes its control. updatingGui stays true for the
     * whole pass, and the finally block lowers it even if a read throws, so the combo handlers do
     * not treat the refresh as user edits afterwards.
     */
    private void syncDevice() {        
        try {
            updatingGui = true;
            syncCondorAddress();
            syncChannel();
            syncVideoStandard();
            // Rebuilds the input radios from the server's input count. It also re-reads the
            // selected input, so no separate input sync is needed here.
            initInputs();
            syncBitrate();
            syncIFrameInterval();
            syncGop();
            syncH264Profile();
        } finally {
            updatingGui = false;
        }
    }

    /**
     * An address that is null or empty leaves the field as it is, keeping the text set in
     * initComponents or the last address read.
     */
    private void syncCondorAddress() {
        String condorAddress = remoteServer.getRemoteParameterAsString(SRC_OBJ, CONDOR_ADDRESS_CMD);

        if (condorAddress != null && !condorAddress.isEmpty()) {
            condorAddressValue.setValue(condorAddress);
        }
    }

    private void syncChannel() {
        // The spinner model allows only 0 to 1. The spinner fires a change event only when this
        // value differs from the one it shows; that event writes the value back and reads it
        // again.
        int channel = remoteServer.getRemoteParameterAsInt(SRC_OBJ, CHANNEL_CMD);
        channelValue.setValue(channel);
    }

    private void syncVideoStandard() {
        // The server gives an integer, and VideoStandard.toString turns it into a label. In a
        // combo box that is not editable, a label missing from the list leaves the selection
        // unchanged.
        int videoStandard = remoteServer.getRemoteParameterAsInt(SRC_OBJ, VIDEO_STANDARD_CMD);
        videoStandardValue.setSelectedItem(VideoStandard.toString(videoStandard));
    }

    /**
     * Selects the radio whose position in inputPanel equals the server's input number. This works
     * because initInputs adds the radios in index order, with nothing else in the panel.
     */
    private void syncInput() {
        int inputNum = remoteServer.getRemoteParameterAsInt(SRC_OBJ, INPUT_NUM_CMD);
        Component[] components = inputPanel.getComponents();

        // A negative input number, or one at or past the number of radios, leaves the current
        // selection unchanged. This also covers the case where the panel holds only the "no
        // inputs" label.
        if (inputNum < 0 || components.length <= inputNum) {
            return;
        }

        ((JRadioButton) components[inputNum]).setSelected(true);
    }

    /**
     * Clears the panel, then asks the server how many inputs exist, builds one radio per input,
     * and selects the current one. With zero or a negative count, only the "no inputs" label is
     * shown.
     */
    private void initInputs() {
        inputPanel.removeAll();
        // The old radios leave the group too, so only the ones built below stay referenced.
        for (Component radio : inputRadios) {
            inputSelectGroup.remove((JRadioButton) radio);
        }
        inputRadios.clear();
        int numInputs = remoteServer.getRemoteParameterAsInt(SRC_OBJ, NUM_INPUTS_CMD);

        if (numInputs > 0) {
            
            
            for (int i = 0; i < numInputs; i++) {
                // The type of input i is read under its own parameter name, for example
                // "InputType-0" for the first input.
                int connectType = remoteServer.getRemoteParameterAsInt(SRC_OBJ, String.format("%s-%d", INPUT_TYPE_CMD, i));

                // For example, input 1 is labeled "Input-1 " followed by the text
                // ConnectType.toString gives for its type.
                JRadioButton radio = new JRadioButton(String.format("Input-%d %s", i, ConnectType.toString(connectType)));
                inputRadios.add(radio);
                // Putting all radios in one ButtonGroup makes them mutually exclusive, so
                // inputRadioActionPerformed finds at most one selected.
                inputSelectGroup.add(radio);
                radio.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        inputRadioActionPerformed(e);
                    }
                });

                inputPanel.add(radio);
            }

            // Runs only after all radios are in the panel, because it indexes the panel's
            // components by input number.
            syncInput();
        } else {
            inputPanel.add(noInputsLabel);

        }

        // The panel's children changed after it was laid out, so it must be revalidated and
        // repainted to show them. pack then resizes the window, which cannot be resized by hand,
        // to fit the new number of rows.
        this.inputPanel.revalidate();
        this.inputPanel.repaint();
        pack();
        setSize(getSize());
    }

    private void syncBitrate() {
        // The server holds bits per second and the spinner shows Mb/s, so 2500000 becomes 2.5.
        // Values outside the spinner's 0.1 to 10.1 range cannot be shown.
        long bitrate = remoteServer.getRemoteParameterAsLong(SRC_OBJ, BITRATE_CMD);
        bitrateValue.setValue(bitrate / 1000. / 1000.);
    }

    private void syncIFrameInterval() {
        int iFrameInterval = remoteServer.getRemoteParameterAsInt(SRC_OBJ, IFRAME_INTERVAL_CMD);
        // The spinner allows 0 to 50, in steps of 1.
        iFrameIntervalValue.setValue(iFrameInterval);

    }

    private void syncGop() {
        // Same mapping as syncVideoStandard: GopType.toString must return one of the combo's
        // labels, or the selection stays as it was.
        int gop = remoteServer.getRemoteParameterAsInt(SRC_OBJ, GOP_TYPE_CMD);
        gopTypeValue.setSelectedItem(GopType.toString(gop));
    }

    private void syncH264Profile() {
        int h264Profile = remoteServer.getRemoteParameterAsInt(SRC_OBJ, H264_PROFILE_CMD);
        // H264Profile.toString must give "Baseline", "Main" or "High" for the selection to change.
        h264ProfileValue.setSelectedItem(H264Profile.toString(h264Profile));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        inputSelectGroup = new javax.swing.ButtonGroup();
        condorAddressLabel = new javax.swing.JLabel();
        condorAddressValue = new javax.swing.JFormattedTextField();
        channelLabel = new javax.swing.JLabel();
        channelValue = new javax.swing.JSpinner();
        videoStandardLabel = new javax.swing.JLabel();
        videoStandardValue = new javax.swing.JComboBox();
        bitrateLabel = new javax.swing.JLabel();
        bitrateValue = new javax.swing.JSpinner();
        iFrameIntervalLabel = new javax.swing.JLabel();
        iFrameIntervalValue = new javax.swing.JSpinner();
        gopTypeLabel = new javax.swing.JLabel();
        gopTypeValue = new javax.swing.JComboBox();
        h264ProfileLabel = new javax.swing.JLabel();
        h264ProfileValue = new javax.swing.JComboBox();
        inputPanel = new javax.swing.JPanel();
        noInputsLabel = new javax.swing.JLabel();
        metadataButton = new javax.swing.JButton();

        // Closing disposes the window instead of only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Condor Source");
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        condorAddressLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        condorAddressLabel.setText("Condor Address:");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(condorAddressLabel, gridBagConstraints);

        // The formatter factory decides how typed text becomes the value that the address handlers
        // read with getValue.
        condorAddressValue.setFormatterFactory(new IPAddressFormatterFactory());
        // This text stays until syncCondorAddress reads a non-empty address from the server.
        condorAddressValue.setText("172.16.1.10");
        condorAddressValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        condorAddressValue.setMaximumSize(new java.awt.Dimension(70, 22));
        condorAddressValue.setMinimumSize(new java.awt.Dimension(70, 22));
        condorAddressValue.setPreferredSize(new java.awt.Dimension(70, 22));
        condorAddressValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                condorAddressValueActionPerformed(evt);
            }
        });
        condorAddressValue.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                condorAddressValueFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(condorAddressValue, gridBagConstraints);

        channelLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        channelLabel.setText("Channel:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(channelLabel, gridBagConstraints);

        channelValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        // Initial value 0, with a range from 0 to 1 in steps of 1.
        channelValue.setModel(new javax.swing.SpinnerNumberModel(0, 0, 1, 1));
        channelValue.setValue(0);
        channelValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                channelValueStateChanged(evt);
            }
        });
        // No gridx is set, so the spinner is placed in the next column after the label in row 1;
        // the other value controls are placed the same way.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(channelValue, gridBagConstraints);

        videoStandardLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        videoStandardLabel.setText("Video Standard:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(videoStandardLabel, gridBagConstraints);

        videoStandardValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        // These labels are what the VideoStandard conversions must produce and accept, since the
        // handler passes the selected label to VideoStandard.fromString.
        videoStandardValue.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "NTSC_M", "PAL_I", "DIG_720P", "DIG_720P50", "DIG_1080I", "DIG_1080P" }));
        videoStandardValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                videoStandardValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(videoStandardValue, gridBagConstraints);

        inputPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Input", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)));
        // The page-axis layout stacks the radios vertically, in the order initInputs adds them.
        inputPanel.setLayout(new javax.swing.BoxLayout(inputPanel, javax.swing.BoxLayout.PAGE_AXIS));

        noInputsLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        noInputsLabel.setText("No input selection available");
        // The panel starts with only this label, so it shows "no inputs" until the first sync
        // builds radios.
        inputPanel.add(noInputsLabel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        getContentPane().add(inputPanel, gridBagConstraints);

        bitrateLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        bitrateLabel.setText("Bitrate (Mb/s):");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(bitrateLabel, gridBagConstraints);

        bitrateValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        // Values in Mb/s from 0.1 to 10.1 in steps of 0.1; the value is a Double, which
        // bitrateValueStateChanged relies on when it casts.
        bitrateValue.setModel(new javax.swing.SpinnerNumberModel(0.1d, 0.1d, 10.1d, 0.1d));
        bitrateValue.setValue(0.1d);
        bitrateValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                bitrateValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(bitrateValue, gridBagConstraints);

        iFrameIntervalLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        iFrameIntervalLabel.setText("Key frame interval:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(iFrameIntervalLabel, gridBagConstraints);

        iFrameIntervalValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        iFrameIntervalValue.setModel(new javax.swing.SpinnerNumberModel(5, 0, 50, 1));
        iFrameIntervalValue.setValue(5);
        iFrameIntervalValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                iFrameIntervalValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(iFrameIntervalValue, gridBagConstraints);

        gopTypeLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        gopTypeLabel.setText("GOP Type:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(gopTypeLabel, gridBagConstraints);

        gopTypeValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        // GopType.fromString receives these labels, so they must be ones it accepts.
        gopTypeValue.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "IP", "IBP", "IBBP", "IBBrBP" }));
        gopTypeValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gopTypeValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(gopTypeValue, gridBagConstraints);

        h264ProfileLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        h264ProfileLabel.setText("H.264 Profile:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(h264ProfileLabel, gridBagConstraints);

        h264ProfileValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        h264ProfileValue.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Baseline", "Main", "High" }));
        h264ProfileValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                h264ProfileValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(h264ProfileValue, gridBagConstraints);

        metadataButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        metadataButton.setText("Metadata...");
        metadataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                metadataButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        getContentPane().add(metadataButton, gridBagConstraints);

        // Sizes the window to the preferred sizes of the controls built above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void condorAddressValueActionPerformed(ActionEvent evt) {//GEN-FIRST:event_condorAddressValueActionPerformed
        // Sends the formatter's current value and then re-reads it, so the field shows the address
        // the server kept.
        String address = (String) condorAddressValue.getValue();
        remoteServer.setRemoteParameter(SRC_OBJ, CONDOR_ADDRESS_CMD, address);
        syncCondorAddress();

    }//GEN-LAST:event_condorAddressValueActionPerformed

    private void channelValueStateChanged(ChangeEvent evt) {//GEN-FIRST:event_channelValueStateChanged
        // The spinner model holds Integers, which makes the cast valid.
        int channel = ((Integer) channelValue.getValue());
        remoteServer.setRemoteParameter(SRC_OBJ, CHANNEL_CMD, channel);
        syncChannel();

    }//GEN-LAST:event_channelValueStateChanged

    private void condorAddressValueFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_condorAddressValueFocusLost
        String address = (String) condorAddressValue.getValue();

        // A null value is not sent; the field keeps its text, and nothing is written.
        if (address != null) {
            remoteServer.setRemoteParameter(SRC_OBJ, CONDOR_ADDRESS_CMD, address);
            syncCondorAddress();
        }
    }//GEN-LAST:event_condorAddressValueFocusLost

    private void videoStandardValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_videoStandardValueActionPerformed

        // Selecting an item from code also fires this handler, so during syncDevice it must do
        // nothing, or the refresh would write each value back.
        if (updatingGui) {
            return;
        }
        
        int videoStandard = VideoStandard.fromString((String) videoStandardValue.getSelectedItem());
        remoteServer.setRemoteParameter(SRC_OBJ, VIDEO_STANDARD_CMD, videoStandard);
        // A full resync follows instead of a single re-read, so the inputs and the encoder
        // settings are refreshed along with the standard.
        syncDevice();
    }//GEN-LAST:event_videoStandardValueActionPerformed

    private void metadataButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_metadataButtonActionPerformed
        // The metadata dialog is created on the first press only. It keeps the object name and
        // stream number it had at that moment and is reused after that.
        if (metaDialog == null) {
            metaDialog = new MetadataDialog((java.awt.Frame) getParent(), false);
            metaDialog.setObject(SRC_OBJ);
            metaDialog.setup(remoteServer, streamNum);
            metaDialog.setTitle(String.format("%s Condor Source Metadata", streamName));
        }
        // Metadata is read again on every press, so reopening the dialog shows the server's
        // current values.
        metaDialog.syncMetadata();
        metaDialog.setLocationRelativeTo(getParent());
        metaDialog.setVisible(true);
    }//GEN-LAST:event_metadataButtonActionPerformed

    /**
     * The radio's position in the panel is its input number: if the third radio is selected, index
     * 2 is sent. After that, syncInput selects whatever input the server reports.
     */
    private void inputRadioActionPerformed(ActionEvent evt) {
        int index = 0;
        for (Component c : inputPanel.getComponents()) {
            // The panel holds radios whenever this runs, because the radios that call it are only
            // added when at least one input exists, and the label is then absent.
            JRadioButton radio = (JRadioButton) c;

            if (radio.isSelected()) {
                remoteServer.setRemoteParameter(SRC_OBJ, INPUT_NUM_CMD, index);

            }

            index++;
        }

        syncInput();
    }

    private void bitrateValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_bitrateValueStateChanged
        // Converts Mb/s back to bits per second, e.g. 2.5 becomes 2500000, rounded to the nearest
        // bit.
        long bitrate = Math.round((Double) bitrateValue.getValue() * 1000. * 1000.);

        // The bitrate is sent in bits per second and read back, so the spinner shows the server's
        // value converted to Mb/s.
        remoteServer.setRemoteParameter(SRC_OBJ, BITRATE_CMD, bitrate);
        syncBitrate();
    }//GEN-LAST:event_bitrateValueStateChanged

    private void iFrameIntervalValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_iFrameIntervalValueStateChanged
        // The spinner model holds Integers, within the range 0 to 50.
        int iFrameInterval = ((Integer) iFrameIntervalValue.getValue());
        remoteServer.setRemoteParameter(SRC_OBJ, IFRAME_INTERVAL_CMD, iFrameInterval);
        syncIFrameInterval();
    }//GEN-LAST:event_iFrameIntervalValueStateChanged

    private void gopTypeValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_gopTypeValueActionPerformed

        // The same guard as the video standard handler, so the refresh in syncGop does not write
        // the value back.
        if (this.updatingGui) {
            return;
        }
        
        int gopType = GopType.fromString((String) gopTypeValue.getSelectedItem());

        // Only the GOP type is re-read afterwards, not the whole device.
        remoteServer.setRemoteParameter(SRC_OBJ, GOP_TYPE_CMD, gopType);
        syncGop();
    }//GEN-LAST:event_gopTypeValueActionPerformed

    private void h264ProfileValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_h264ProfileValueActionPerformed        
        // Skips the events fired by setSelectedItem during a refresh.
        if (this.updatingGui) {
            return;
        }

        // The label chosen in the combo is turned back into the integer the server stores.
        int h264Profile = H264Profile.fromString((String) h264ProfileValue.getSelectedItem());
        remoteServer.setRemoteParameter(SRC_OBJ, H264_PROFILE_CMD, h264Profile);
        syncH264Profile();
    }//GEN-LAST:event_h264ProfileValueActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel bitrateLabel;
    private javax.swing.JSpinner bitrateValue;
    private javax.swing.JLabel channelLabel;
    private javax.swing.JSpinner channelValue;
    private javax.swing.JLabel condorAddressLabel;
    private javax.swing.JFormattedTextField condorAddressValue;
    private javax.swing.JLabel gopTypeLabel;
    private javax.swing.JComboBox gopTypeValue;
    private javax.swing.JLabel h264ProfileLabel;
    private javax.swing.JComboBox h264ProfileValue;
    private javax.swing.JLabel iFrameIntervalLabel;
    private javax.swing.JSpinner iFrameIntervalValue;
    private javax.swing.JPanel inputPanel;
    private javax.swing.ButtonGroup inputSelectGroup;
    private javax.swing.JButton metadataButton;
    private javax.swing.JLabel noInputsLabel;
    private javax.swing.JLabel videoStandardLabel;
    private javax.swing.JComboBox videoStandardValue;
    // End of variables declaration//GEN-END:variables

    private boolean updatingGui = false;
    /**
     * Set by setStreamNumber and passed to the metadata dialog when it is created.
     */
    private int streamNum = 0;
    /**
     * Empty until setStreamName runs, so a metadata dialog opened before then gets the title "
     * Condor Source Metadata".
     */
    private String streamName = "";
}
