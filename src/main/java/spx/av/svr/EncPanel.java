/*
 * Swing panel that shows and controls one stream's encoder on a remote server by reading and
 * writing named parameters through the inherited remoteServer. setStreamNumber builds the remote
 * object names that every query uses, and until it runs those names are null. Two periodic
 * monitors started in the constructor refresh the format, active encoder type, data rate,
 * compression ratio and packet loss, and enable the Configure button only for a usable encoder.
 * Picking a type in the combo box writes it to the server, then syncType polls on a daemon Timer
 * until the server finishes updating and shows the chosen type in the combo box. The shared
 * updatingGui flag keeps selections made by code from being sent back as user choices.
 */
package spx.av.svr;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import spx.av.EncType;
import spx.av.Format;
import spx.net.RemoteServer;
import spx.sc.net.Utils;

public class EncPanel extends StreamComponentPanel {

    // GLOBALS

    private static final String STREAM_NAME   = "StreamEnc";
    /**
     * Base names of the remote objects; setStreamNumber appends a dash and the stream number to
     * each.
     */
    private static final String BUF_ENC_NAME  = "BufEnc";
    private static final String BUF_SRC_NAME  = "BufSrc";

    /**
     * Parameter names read or written on those remote objects through remoteServer.
     */
    private static final String ENCODER_CMD               = "Encoder";
    private static final String ENCODER_UPDATING_CMD       = "EncoderUpdating";
    private static final String SELECTED_ENCODER_CMD      = "SelectedEncoder";
    private static final String DATA_RATE_CMD             = "DataRate";
    private static final String FORMAT_CMD                = "Format";
    private static final String DROPPED_PACKET_COUNT_CMD  = "DroppedPacketCount";

    /**
     * Per-stream remote object names, null until setStreamNumber runs; ENC_OBJ is instead rebuilt
     * by the status monitor from the reported encoder type.
     */
    private String BUF_ENC_OBJ = null;
    private String BUF_SRC_OBJ = null;
    private String STREAM_OBJ  = null;
    private String ENC_OBJ     = null;

    /**
     * Encoder type the server holds as requested (ENCODER_CMD), read by syncType once the server
     * is no longer updating.
     */
    private int chosenEncType = 0;
    /**
     * Encoder type the server reports as selected, refreshed each second by the status monitor;
     * the combo-box handler compares against it and Configure builds its dialog from it.
     */
    private int encoderType   = 0;
    /**
     * Type the current dialog was built for, copied from encoderType when Configure creates a
     * dialog.
     */
    private int dialogEncType = 0;

    private int streamNum = 0;
    private ComponentDialog dialog = null;

    /**
     * Daemon timer, so it does not keep the JVM alive, used only for the syncType polls;
     * disconnect cancels it.
     */
    private Timer timer = new Timer("UpdateEnc", true);

    /**
     * While true, typeValueActionPerformed ignores combo-box events. It starts true and is cleared
     * only at the end of a full status-monitor pass, or in syncType after a selection made by
     * code.
     */
    private boolean updatingGui = false;

    /**
     * Kept so a dialog created later by Configure gets the current name, not only one already
     * open.
     */
    private String streamName = "Stream 0";


    // CONSTRUCTOR

    public EncPanel() {
        // Set before initComponents so no combo-box event reaches the server until the status
        // monitor completes a full pass.
        updatingGui = true;
        initComponents();

        // Monitor the stream format
        schedule(new Runnable() {
            public void run() {
                // Reads the encoding buffer's format code and shows its text form as given by
                // Format.toString.
                int format = remoteServer.getRemoteParameterAsInt(
                        BUF_ENC_OBJ,
                        FORMAT_CMD);
                formatValue.setText(Format.toString(format));
            }
        }, 1, 1, TimeUnit.SECONDS, true);


        // Monitor the status of the encoder
        schedule(new Runnable() {
            public void run() {
                
                // The active type as reported by the stream object; the label and the Configure
                // button follow it each second.
                encoderType = remoteServer.getRemoteParameterAsInt(
                        STREAM_OBJ, SELECTED_ENCODER_CMD);
                selectedTypeValue.setText(EncType.toString(encoderType));
                // Null and Invalid have no configuration dialog, so Configure is disabled for
                // them.
                if (encoderType == EncType.Invalid
                    || encoderType == EncType.Null) {
                    configButton.setEnabled(false);
                } else {
                    configButton.setEnabled(true);
                }

                // Check if we're in the middle of updating the encoder settings
                boolean encUpdating = remoteServer.getRemoteParameterAsBoolean(
                        STREAM_OBJ, ENCODER_UPDATING_CMD);
                
                // While the server is changing encoders, or no valid encoder is reported, the
                // statistics are blanked and the pass ends early, which also leaves updatingGui as
                // it was.
                if (encUpdating || encoderType == EncType.Invalid) {
                    dataRateValue.setText("---");
                    compressRatioValue.setText("---");
                    droppedPacketsValue.setText("---");
                    configButton.setEnabled(false);
                    return;
                }
                
                String name = "";
                // Maps the type to the infix of the encoder object's name; a type not listed
                // leaves it empty.
                switch (encoderType) {
                    case EncType.Null: name = "Null"; break;
                    case EncType.WMV: name = "Wmv"; break;
                    case EncType.MediaFoundation: name = "MF"; break;
                    case EncType.Matrox: name = "Matrox"; break;
                    case EncType.Nvidia: name = "Nvidia"; break;
                    case EncType.WMA: name = "Wma"; break;
                    case EncType.AAC: name = "Aac"; break;
                    default: break;
                }

                // For example, Nvidia on stream 2 gives "EncNvidia-2"; an unlisted type on stream
                // 2 gives "Enc-2".
                ENC_OBJ = String.format("Enc%s-%d", name, streamNum);

                // Encoded data rate in bits per second, read from the encoding buffer and shown as
                // bandwidth text by Utils.formatBandwidth.
                long bitsPerSec = remoteServer.getRemoteParameterAsLong(
                        BUF_ENC_OBJ,
			DATA_RATE_CMD);
		dataRateValue.setText(Utils.formatBandwidth(bitsPerSec));

                // Raw data rate from the source buffer, used only as the numerator of the
                // compression ratio.
                long rawBitsPerSec = remoteServer.getRemoteParameterAsLong(
                        BUF_SRC_OBJ,
                        DATA_RATE_CMD);
                // Guards the division: a zero or negative encoded rate shows "---". For example, a
                // raw 120000000 over an encoded 8000000 gives "15.0 : 1".
                if (bitsPerSec > 0) {
                    compressRatioValue.setText(String.format(
                            "%.1f : 1", (double)rawBitsPerSec/bitsPerSec));
                } else {
                    compressRatioValue.setText("---");
                }

                // Packet loss is read from the encoder object named above, so it follows the type
                // read in this same pass.
                int droppedPackets = remoteServer.getRemoteParameterAsInt(
                        ENC_OBJ,
                        DROPPED_PACKET_COUNT_CMD);
                droppedPacketsValue.setText(String.format("%d", droppedPackets));

                // Only reached after a full pass, so from here on combo-box selections are acted
                // on.
                updatingGui = false;
            }
        }, 0, 1, TimeUnit.SECONDS, true);
    }


    // PUBLIC INTERFACE

    /**
     * Displays the controls relevant to the encoder capabilities of the
     * server's platform
     */
    @Override
    public void setup(RemoteServer rm, int streamNum, String platform) {
        super.setup(rm, streamNum, platform);
        
        // Replaces the initial items with the names this platform can select; on a platform
        // matching neither flag the combo box is left empty.
        typeValue.removeAllItems();
        // These strings are what typeValueActionPerformed hands to EncType.fromString, and
        // syncType selects items by the text of EncType.toString, so a selection only shows when
        // the two spellings agree.
        if (isWindows) {
            typeValue.addItem("Auto");
            typeValue.addItem("Null");
            typeValue.addItem("WMV");
            typeValue.addItem("MediaFoundation");
            typeValue.addItem("Matrox");
            typeValue.addItem("Nvidia");
            typeValue.addItem("WMA");
            typeValue.addItem("AAC");
        } else if (isLinux) {
            typeValue.addItem("Null");
        }
    }

    @Override
    public void setStreamNumber(int streamNum) {
        // For example, stream 3 gives "BufEnc-3", "BufSrc-3" and "StreamEnc-3"; the monitors read
        // these fields on each run, so a change takes effect on their next run.
        this.streamNum = streamNum;
        BUF_ENC_OBJ = String.format("%s-%d", BUF_ENC_NAME, streamNum);
        BUF_SRC_OBJ = String.format("%s-%d", BUF_SRC_NAME, streamNum);
        STREAM_OBJ  = String.format("%s-%d", STREAM_NAME, streamNum);        
    }

    /**
     * Hides and closes the dialog if any, and stops the monitors
     */
    public void disconnect() {
        // The dialog is hidden and closed, but the field keeps its reference.
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.close();
        }
        unscheduleAll();
        // Timer.cancel drops any pending syncType poll; a cancelled Timer throws
        // IllegalStateException on schedule, so sync and type changes must not run after this.
        timer.cancel();
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
        if (dialog != null) {
            dialog.setStreamName(streamName);
        }
    }

    @Override
    protected void sync() {
        // Brings the server's requested encoder into the combo box by starting the syncType poll.
        syncType();
    }


    // PRIVATE METHODS

    private void syncType() {
        // Polls every 100 ms, after a first 100 ms delay, until the stream reports it is no longer
        // updating. Each call adds its own task, so a type change during an earlier poll leaves
        // both running until each sees the update finished.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean encUpdating = remoteServer.getRemoteParameterAsBoolean(
                        STREAM_OBJ, ENCODER_UPDATING_CMD);
                if (!encUpdating) {
                    // On the event thread, where the monitor clears updatingGui too, so the flag
                    // cannot be cleared while the combo box is being set.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                updatingGui = true;
                                // Encoder is fully updated, so get the selected encoder
                                chosenEncType = remoteServer.getRemoteParameterAsInt(
                                    STREAM_OBJ, ENCODER_CMD);
                                // Selects the item whose text equals EncType.toString of the
                                // requested type; if none matches, a non-editable JComboBox keeps
                                // its current selection.
                                typeValue.setSelectedItem(EncType.toString(chosenEncType));
                            } finally {
                                updatingGui = false;
                            }
                        }
                    });
                    // Cancels only this poll task; the shared timer stays usable for later calls.
                    cancel();
                }
            }
        }, 100, 100);
    }

    /**
     * This method is called from within the constructor to initialise the
     * form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        typeLabel = new JLabel();
        typeValue = new JComboBox<String>();
        selectedTypePanel = new JPanel();
        selectedTypeLabel = new JLabel();
        selectedTypeValue = new JLabel();
        dataRateLabel = new JLabel();
        dataRateValue = new JLabel();
        compressRatioLabel = new JLabel();
        compressRatioValue = new JLabel();
        formatLabel = new JLabel();
        formatValue = new JLabel();
        droppedPacketsLabel = new JLabel();
        droppedPacketsValue = new JLabel();
        configButton = new JButton();
        dummyPanel = new JPanel();

        // Titled border; every control in the panel uses the same 11-point plain font.
        setBorder(BorderFactory.createTitledBorder(null, "Encoder", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11))); // NOI18N
        setLayout(new GridBagLayout());

        typeLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        typeLabel.setText("Type:");
        typeLabel.setMaximumSize(null);
        typeLabel.setMinimumSize(null);
        typeLabel.setPreferredSize(null);
        // Grid rows 0 to 6 hold type, selected type, data rate, ratio, format, packet loss and
        // Configure; most values span columns 1 to 5 beside their label in column 0.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(typeLabel, gridBagConstraints);

        typeValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        // Initial items; setup clears and refills this list.
        typeValue.setModel(new DefaultComboBoxModel<String>(new String[] { "Auto", "None", "WMV", "Media Foundation", "Matrox", "Nvidia", "WMA", "AAC" }));
        typeValue.setMaximumSize(null);
        typeValue.setMinimumSize(null);
        typeValue.setPreferredSize(null);
        // Every selection change, by user or by code, reaches typeValueActionPerformed, which
        // filters the ones made by code through updatingGui.
        typeValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                typeValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(typeValue, gridBagConstraints);

        // Fixed 120 by 14 pixel strip holding the selected-type label and value on one row.
        selectedTypePanel.setMaximumSize(new Dimension(120, 14));
        selectedTypePanel.setMinimumSize(new Dimension(120, 14));
        selectedTypePanel.setPreferredSize(new Dimension(120, 14));
        selectedTypePanel.setLayout(new GridBagLayout());

        selectedTypeLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        selectedTypeLabel.setText("Selected Type:");
        selectedTypeLabel.setMaximumSize(null);
        selectedTypeLabel.setMinimumSize(null);
        selectedTypeLabel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        selectedTypePanel.add(selectedTypeLabel, gridBagConstraints);

        selectedTypeValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        selectedTypeValue.setHorizontalAlignment(SwingConstants.RIGHT);
        selectedTypeValue.setText("---");
        selectedTypeValue.setMaximumSize(null);
        selectedTypeValue.setMinimumSize(null);
        selectedTypeValue.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        selectedTypePanel.add(selectedTypeValue, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(selectedTypePanel, gridBagConstraints);

        dataRateLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        dataRateLabel.setText("Data Rate:");
        dataRateLabel.setMaximumSize(null);
        dataRateLabel.setMinimumSize(null);
        dataRateLabel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(dataRateLabel, gridBagConstraints);

        dataRateValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        dataRateValue.setHorizontalAlignment(SwingConstants.RIGHT);
        dataRateValue.setText("---");
        dataRateValue.setMaximumSize(null);
        dataRateValue.setMinimumSize(null);
        dataRateValue.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(dataRateValue, gridBagConstraints);

        compressRatioLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        compressRatioLabel.setText("Ratio:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(compressRatioLabel, gridBagConstraints);

        compressRatioValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        compressRatioValue.setHorizontalAlignment(SwingConstants.RIGHT);
        compressRatioValue.setText("---");
        compressRatioValue.setMaximumSize(null);
        compressRatioValue.setMinimumSize(null);
        compressRatioValue.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(compressRatioValue, gridBagConstraints);

        formatLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        formatLabel.setText("Format:");
        formatLabel.setMaximumSize(null);
        formatLabel.setMinimumSize(null);
        formatLabel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(formatLabel, gridBagConstraints);

        formatValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        formatValue.setHorizontalAlignment(SwingConstants.RIGHT);
        formatValue.setText("---");
        formatValue.setMaximumSize(null);
        formatValue.setMinimumSize(null);
        formatValue.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(formatValue, gridBagConstraints);

        droppedPacketsLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        droppedPacketsLabel.setText("Packet Loss:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        // The packet-loss label spans columns 0 to 4, so its value sits alone in column 5.
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(droppedPacketsLabel, gridBagConstraints);

        droppedPacketsValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        droppedPacketsValue.setHorizontalAlignment(SwingConstants.RIGHT);
        droppedPacketsValue.setText("---");
        droppedPacketsValue.setMaximumSize(null);
        droppedPacketsValue.setMinimumSize(null);
        droppedPacketsValue.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(droppedPacketsValue, gridBagConstraints);

        configButton.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        configButton.setText("Configure...");
        configButton.setMaximumSize(null);
        configButton.setMinimumSize(null);
        configButton.setPreferredSize(null);
        // The status monitor enables this button only for a type other than Null and Invalid.
        configButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                configButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        add(configButton, gridBagConstraints);

        // Empty filler with no minimum size.
        GroupLayout dummyPanelLayout = new GroupLayout(dummyPanel);
        dummyPanel.setLayout(dummyPanelLayout);
        dummyPanelLayout.setHorizontalGroup(
            dummyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        dummyPanelLayout.setVerticalGroup(
            dummyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 511 lies far below the used rows 0 to 6, and its weights take the extra space, so
        // the controls stay packed at the top.
        gridBagConstraints.gridy = 511;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 2.0;
        gridBagConstraints.weighty = 2.0;
        add(dummyPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void configButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_configButtonActionPerformed
        // A new dialog is built only when there is none or the last one is hidden. A visible
        // dialog is made focusable again and brought to the front, and is not repositioned.
        if (dialog == null || (dialog != null && !dialog.isVisible())) {

            // We need a different dialog depending on the encoder type.
            dialogEncType = encoderType;

            // Each encoder family has its own dialog class, created with false as second argument
            // under the panel's top-level window, which must be a Frame or the cast throws
            // ClassCastException.
            switch (dialogEncType) {
            case EncType.WMV:
                dialog = new EncWmvDialog((Frame)getTopLevelAncestor(), false);
                break;
            case EncType.MediaFoundation:
                dialog = new EncMFDialog((Frame)getTopLevelAncestor(), false);
                break;
            case EncType.Matrox:
                dialog = new EncMatroxDialog((Frame)getTopLevelAncestor(), false);
                break;
            case EncType.Nvidia:
                dialog = new EncNvidiaDialog((Frame)getTopLevelAncestor(), false);
                break;
            case EncType.WMA:
                dialog = new EncWmaDialog((Frame)getTopLevelAncestor(), false);
                break;
            case EncType.AAC:
                dialog = new EncAacDialog((Frame)getTopLevelAncestor(), false);
                break;
            // Null, Invalid and any other type have no dialog: the method returns and dialog keeps
            // its previous value.
            default:
                return;
            }
            // Connects the new dialog to the same server and stream before it is shown.
            dialog.setup(remoteServer, streamNum);
            dialog.setStreamName(streamName);            
        } else {
            dialog.setFocusableWindowState(true);
            dialog.toFront();
            return;
        }

        // Only a newly built dialog is centred over the window and shown.
        dialog.setLocationRelativeTo(getTopLevelAncestor());
        dialog.setVisible(true);
    }//GEN-LAST:event_configButtonActionPerformed

    private void typeValueActionPerformed(ActionEvent evt) {//GEN-FIRST:event_typeValueActionPerformed

        // "updatingGui" will be true if we're programmatically setting
        // the selected item (when the server sends this info to us)
        if (updatingGui) return;

        // Disabled at once; only the status monitor turns it back on, after the server reports a
        // settled, valid encoder.
        configButton.setEnabled(false);
        // For example, choosing "WMV" turns the item text back into the WMV type code.
        int encType = EncType.fromString((String) typeValue.getSelectedItem());

        // Compared with the type last reported active, not the requested one; choosing the current
        // type sends nothing, and the button waits for the next monitor pass.
        if (encType != encoderType) {
            // Destroy the current dialog (if exists) as we have a new encoder type
            if (dialog != null) {
                dialog.setVisible(false);
                dialog.close();
                dialog = null;
            }

            // Configure the new type on the server.
            // The configButton will be disabled until we have successfully
            // changed the encoder type (in the background).                
            remoteServer.setRemoteParameter(STREAM_OBJ, ENCODER_CMD, encType);
            // Polls until the server finishes switching, then shows the type it now holds as
            // requested.
            syncType();
        }
    }//GEN-LAST:event_typeValueActionPerformed


	// VARIABLES - GEN-BEGIN:variables
    private JLabel compressRatioLabel;
    private JLabel compressRatioValue;
    private JButton configButton;
    private JLabel dataRateLabel;
    private JLabel dataRateValue;
    private JLabel droppedPacketsLabel;
    private JLabel droppedPacketsValue;
    private JPanel dummyPanel;
    private JLabel formatLabel;
    private JLabel formatValue;
    private JLabel selectedTypeLabel;
    private JPanel selectedTypePanel;
    private JLabel selectedTypeValue;
    private JLabel typeLabel;
    /**
     * Encoder names; setup fills it per platform and syncType selects in it.
     */
    private JComboBox<String> typeValue;
    // End of variables declaration//GEN-END:variables

}
