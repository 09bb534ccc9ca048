/*
 * Shows and edits one remote capture source over the inherited remoteServer. Remote reads cover
 * the device index, output format, video standard support and value, and the list of inputs, and
 * the controls are filled from them. Each user change first writes to the server and then calls
 * syncDevice, which reads every value back and rebuilds the input radios, so the dialog shows what
 * the server accepted. While syncDevice fills the controls, the updatingGui flag makes the
 * listeners skip their writes. Every remote call is addressed to SRC_OBJ, which stays null until
 * setStreamNumber has run, so that call must come before sync or any user action.
 */
package spx.av.svr;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JRadioButton;

import spx.av.ConnectType;
import spx.av.Format;

public class SrcV4LDialog extends ComponentDialog {
    /**
     * Title suffix shared by this dialog and its metadata dialog, as in "<stream> Video4Linux
     * Source".
     */
    private static final String NAME                   = "Video4Linux Source";
    
    /**
     * Parameter names sent to the server against SRC_OBJ. DEVICE_CMD writes the device index and
     * format together, while the two entries below are their read-back names.
     */
    private static final String DEVICE_CMD             = "Device";
    private static final String DEVICE_INDEX_CMD       = "DeviceIndex";
    private static final String OUTPUT_FORMAT_CMD      = "OutputFormat";
    
    private static final String VIDEO_STANDARD_SUPPORTED_CMD          = "VideoStandardSupported";
    private static final String VIDEO_STANDARD_CMD                    = "VideoStandard";
    private static final String INPUT_SELECTION_SUPPORTED_CMD         = "InputSelectionSupported";
    private static final String NUM_INPUTS_CMD                        = "NumInputs";
    /**
     * Used with a per-input suffix, as in "InputType-2" for the third input.
     */
    private static final String INPUT_TYPE_CMD                        = "InputType";
    private static final String INPUT_NUM_CMD                         = "InputNum";

    private static final String SRC_NAME               = "SrcV4L";
    /**
     * Remote object name built by setStreamNumber, for example "SrcV4L-3" for stream 3.
     */
    private String SRC_OBJ                             = null;

    /**
     * Radios from the last initInputs run, kept so the next run can take them out of
     * inputSelectGroup before building new ones.
     */
    private LinkedList <Component> inputRadios         = new LinkedList <Component>();
    /**
     * True while syncDevice writes into the controls. setValue and setSelectedItem fire the same
     * listeners as user edits, so without this guard a sync would write values back and start
     * another sync.
     */
    private boolean updatingGui                        = false;
    /**
     * Kept for the metadata dialog, which is only built when its button is first pressed.
     */
    private int streamNum                              = 0;
    private String streamName                          = "";

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel deviceIndexLabel;
    /**
     * Holds the capture device index. A value of -1 means no device is chosen.
     */
    private javax.swing.JSpinner deviceIndexValue;
    private javax.swing.JPanel inputPanel;
    private javax.swing.ButtonGroup inputSelectGroup;
    private javax.swing.JButton metadataButton;
    private javax.swing.JLabel noInputsLabel;
    private javax.swing.JLabel outputFormatLabel;
    private javax.swing.JComboBox outputFormatValue;
    private javax.swing.JLabel videoStandardLabel;
    private javax.swing.JComboBox videoStandardValue;
    // End of variables declaration//GEN-END:variables

    /** Creates new form SrcV4LDialog */
    public SrcV4LDialog(Window parent, boolean modal) {
        super (parent, modal);
        initComponents ();
    }
    
    @Override
    public void setStreamName (String streamName) {
        this.streamName = streamName;
        setTitle (String.format ("%s %s", streamName, NAME));
        if (metaDialog != null) {
            metaDialog.setTitle (String.format ("%s %s Metadata", streamName, NAME));
        }
    }
    
    @Override
    public void sync () {
        syncDevice ();
    }

    @Override
    protected void setStreamNumber (int streamNum) {
        this.streamNum = streamNum;
        SRC_OBJ = String.format ("%s-%d", SRC_NAME, streamNum);
    }

    /**
     * Sends the index and format as one "Device" command of three space-separated integers. The
     * first is always 0, and the format is the code that Format.fromString gives for the combo
     * label. With index 1 the text is "0 1 " followed by that code.
     */
    private void setDevice () {
        int devIndex = (Integer) deviceIndexValue.getValue ();
        int format   = Format.fromString ((String) outputFormatValue.getSelectedItem ());
        remoteServer.setRemoteParameter (SRC_OBJ, DEVICE_CMD, String.format ("%d %d %d", 0, devIndex, format));
    }

    /**
     * The device index is read first because syncVideoStandard needs it. The finally block clears
     * the guard even when a remote call throws, so later user edits still reach the server.
     */
    private void syncDevice () {
        try {
            updatingGui = true;
            int devIndex = remoteServer.getRemoteParameterAsInt (SRC_OBJ, DEVICE_INDEX_CMD);
            deviceIndexValue.setValue (devIndex);
            int format = remoteServer.getRemoteParameterAsInt (SRC_OBJ, OUTPUT_FORMAT_CMD);
            outputFormatValue.setSelectedItem (Format.toString (format));
            syncVideoStandard (devIndex);
            // Inputs are rebuilt on every sync, so a change of device shows the new device's
            // inputs.
            initInputs ();
        } finally {
            updatingGui = false;
        }
    }

    /**
     * A negative index means no device, so the combo is only disabled. Otherwise it is enabled
     * only when the server reports support, and then it shows the remote value by name.
     */
    private void syncVideoStandard (int devIndex) {
        if (devIndex >= 0) {
            boolean vidStandardSupport = remoteServer.getRemoteParameterAsBoolean (SRC_OBJ, VIDEO_STANDARD_SUPPORTED_CMD);
            videoStandardValue.setEnabled (vidStandardSupport);

            if (vidStandardSupport) {
                int videoStandard = remoteServer.getRemoteParameterAsInt (SRC_OBJ, VIDEO_STANDARD_CMD);
                videoStandardValue.setSelectedItem (spx.av.VideoStandard.toString (videoStandard));
            }
        }
        if (devIndex < 0) {
            videoStandardValue.setEnabled (false);
        }
    }

    /**
     * Selects the radio whose position in inputPanel equals the remote input number. Indices match
     * only because initInputs adds the radios in input order and nothing else.
     */
    private void syncInput () {
        int inputNum = remoteServer.getRemoteParameterAsInt (SRC_OBJ, INPUT_NUM_CMD);
        Component[] components = inputPanel.getComponents ();

        // A negative or too large number leaves the selection as it is. With 2 inputs, a remote
        // value of 2 returns here.
        if (inputNum < 0 || components.length <= inputNum)
            return;

        (( JRadioButton)components[inputNum]).setSelected (true);
    }

    /**
     * Rebuilds the input area from the server. Clearing first avoids duplicate radios from earlier
     * syncs.
     */
    private void initInputs () {
        inputPanel.removeAll ();
        // The old radios leave the group too, so only the ones built below stay referenced.
        for (Component radio : inputRadios)
            inputSelectGroup.remove ((JRadioButton) radio);
        inputRadios.clear ();
        // Stays 0 when the server reports no input selection, so the panel then shows
        // noInputsLabel.
        int numInputs = 0;

        if (remoteServer.getRemoteParameterAsBoolean (SRC_OBJ, INPUT_SELECTION_SUPPORTED_CMD))
            numInputs = remoteServer.getRemoteParameterAsInt (SRC_OBJ, NUM_INPUTS_CMD);

        if (numInputs > 0) {
            for (int i = 0; i < numInputs; i++) {
                // One remote read per input, for example "InputType-0" and "InputType-1" when
                // there are 2 inputs.
                int connectType = remoteServer.getRemoteParameterAsInt (SRC_OBJ, String.format ("%s-%d", INPUT_TYPE_CMD, i));
                JRadioButton radio = new JRadioButton (String.format ("Input-%d %s", i, ConnectType.toString (connectType)));
                inputRadios.add (radio);
                inputSelectGroup.add (radio);
                radio.addActionListener (new ActionListener () {
                    public void actionPerformed (ActionEvent e) {
                        inputRadioActionPerformed (e);
                    }
                });
                inputPanel.add (radio);
            }
            // Called only after every radio is in the panel, so the remote index can reach any of
            // them.
            syncInput ();
        }
        else {
            // removeAll also took this label out, so it is added back here.
            inputPanel.add (noInputsLabel);
        }
        inputPanel.revalidate ();
        inputPanel.repaint ();
        // The dialog is not resizable, so pack is what makes it grow or shrink to fit the new
        // number of radios.
        pack ();
        setSize (getSize ());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        inputSelectGroup = new javax.swing.ButtonGroup();
        deviceIndexLabel = new javax.swing.JLabel();
        deviceIndexValue = new javax.swing.JSpinner();
        outputFormatLabel = new javax.swing.JLabel();
        outputFormatValue = new javax.swing.JComboBox();
        videoStandardLabel = new javax.swing.JLabel();
        videoStandardValue = new javax.swing.JComboBox();
        inputPanel = new javax.swing.JPanel();
        noInputsLabel = new javax.swing.JLabel();
        metadataButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Video4Linux Source");
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        deviceIndexLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        deviceIndexLabel.setText("Capture Device Index:");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(deviceIndexLabel, gridBagConstraints);

        deviceIndexValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        // Start value -1, minimum -1, no maximum, step 1. The start value is the no-device case
        // that keeps the video standard disabled.
        deviceIndexValue.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(-1), Integer.valueOf(-1), null, Integer.valueOf(1)));
        deviceIndexValue.setValue(-1);
        deviceIndexValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                deviceIndexValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(deviceIndexValue, gridBagConstraints);

        outputFormatLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        outputFormatLabel.setText("Output Format:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(outputFormatLabel, gridBagConstraints);

        outputFormatValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        // The labels come from Format.toString, so setDevice can map a selection back with
        // Format.fromString and syncDevice can select the remote format by name.
        outputFormatValue.setModel(new javax.swing.DefaultComboBoxModel(new String[] { spx.av.Format.toString (Format.YUY2), spx.av.Format.toString (Format.RGB24), spx.av.Format.toString (Format.RGB32) }));
        outputFormatValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                outputFormatValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(outputFormatValue, gridBagConstraints);

        videoStandardLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        videoStandardLabel.setText("Video Standard:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(videoStandardLabel, gridBagConstraints);

        videoStandardValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        // The combo is not editable, so setSelectedItem in syncVideoStandard only changes the
        // selection when VideoStandard.toString returns one of these names.
        videoStandardValue.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "NTSC_M", "NTSC_M_J", "NTSC_433", "PAL_B", "PAL_D", "PAL_H", "PAL_I", "PAL_M", "PAL_N", "PAL_60", "SECAM_B", "SECAM_D", "SECAM_G", "SECAM_H", "SECAM_K", "SECAM_K1", "SECAM_L", "SECAM_L1" }));
        // Stays disabled until syncVideoStandard finds a device that supports a video standard.
        videoStandardValue.setEnabled(false);
        videoStandardValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                videoStandardValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(videoStandardValue, gridBagConstraints);

        inputPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Input", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)));
        inputPanel.setLayout(new javax.swing.BoxLayout(inputPanel, javax.swing.BoxLayout.PAGE_AXIS));

        noInputsLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        noInputsLabel.setText("No input selection available");
        // Shown until initInputs finds at least one input.
        inputPanel.add(noInputsLabel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        getContentPane().add(inputPanel, gridBagConstraints);

        metadataButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        metadataButton.setText("Metadata...");
        metadataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                metadataButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        getContentPane().add(metadataButton, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

/**
 * Sends the new index with the current format, then reads everything back, since a new device can
 * change the standard and the inputs.
 */
private void deviceIndexValueStateChanged(javax.swing.event.ChangeEvent evt) { //GEN-FIRST:event_deviceIndexValueStateChanged
    if (!updatingGui) {
        setDevice ();
        syncDevice ();
    }
}//GEN-LAST:event_deviceIndexValueStateChanged

/**
 * The standard is sent alone as its numeric code, followed by a full resync.
 */
private void videoStandardValueActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_videoStandardValueActionPerformed
    if (!updatingGui) {
        int videoStandard = spx.av.VideoStandard.fromString ((String) videoStandardValue.getSelectedItem ());
        remoteServer.setRemoteParameter (SRC_OBJ, VIDEO_STANDARD_CMD, videoStandard);
        syncDevice ();
    }
}//GEN-LAST:event_videoStandardValueActionPerformed

/**
 * The format travels in the same "Device" command as the index, so it uses the same
 * write-then-sync path.
 */
private void outputFormatValueActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_outputFormatValueActionPerformed
    if (!updatingGui) {
        setDevice ();
        syncDevice ();
    }
}//GEN-LAST:event_outputFormatValueActionPerformed

/**
 * The metadata dialog is built once and kept in the inherited metaDialog. Each press refreshes its
 * metadata before showing it next to the parent.
 */
private void metadataButtonActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_metadataButtonActionPerformed
    if (metaDialog == null) {
        metaDialog = new MetadataDialog ((Frame) getParent (), false);
        metaDialog.setObject (SRC_OBJ);
        metaDialog.setup (remoteServer, streamNum);
        metaDialog.setTitle (String.format ("%s %s Metadata", streamName, NAME));
    }
    metaDialog.syncMetadata ();
    metaDialog.setLocationRelativeTo (getParent ());
    metaDialog.setVisible (true);
}//GEN-LAST:event_metadataButtonActionPerformed

    /**
     * Finds the selected radio by its position among the panel's children and sends that position
     * as the input number. It then reads the number back so the shown selection follows the
     * server. Every child is a radio here, because this listener is only attached when inputs
     * exist and the label is then not in the panel.
     */
    private void inputRadioActionPerformed (java.awt.event.ActionEvent evt) {
        int index = 0;
        for (Component c : inputPanel.getComponents ()) {
            JRadioButton radio = (JRadioButton) c;
            if (radio.isSelected ()) {
                remoteServer.setRemoteParameter (SRC_OBJ, INPUT_NUM_CMD, index);
            }
            index++;
        }
        syncInput ();
    }
}
