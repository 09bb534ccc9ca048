/*
 * Edits one Nvidia encoder on a remote server through a Swing dialog: average and peak bitrate,
 * rate-control mode and quality. Each control's handler writes its value with
 * remoteServer.setRemoteParameter and then re-reads that parameter, so the control shows what the
 * server returned. sync reads all four settings, and setStreamNumber must run before it, because
 * it builds the object name that every remote call uses. The rate-control mode decides whether the
 * quality spinner can be edited, and a button opens a metadata dialog that is built on first use.
 */
package spx.av.svr;

import java.awt.Frame;
import java.text.DecimalFormat;

import javax.swing.JSpinner;

import spx.av.EncRateControl;

public class EncNvidiaDialog extends ComponentDialog
{
    /**
     * Parameter names sent together with ENC_OBJ to read or write one encoder setting.
     */
    private static final String BITRATE_CMD = "Bitrate";
    private static final String PEAK_BITRATE_CMD = "PeakBitrate";
    private static final String RATE_CONTROL_CMD = "RateControl";
    private static final String QUALITY_CMD = "Quality";
    private static final String IFRAME_INTERVAL_CMD = "IFrameInterval";
    private static final String PFRAME_INTERVAL_CMD = "PFrameInterval";
    private static final String SLICE_COUNT_CMD = "SliceCount";
    private static final String LOW_LATENCY_CMD = "LowLatency";
    /**
     * Prefix that setStreamNumber joins with the stream number.
     */
    private static final String ENC_NAME = "EncNvidia";
    /**
     * Remote object name such as EncNvidia-0 for stream 0; it stays null until setStreamNumber
     * runs.
     */
    private String ENC_OBJ = null;
    /**
     * Passed to the metadata dialog when that dialog is first built.
     */
    private int streamNum = 0;
    /**
     * Used in the titles of this window and of its metadata dialog.
     */
    private String streamName = "";

    public EncNvidiaDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        
        // Must run first, because the spinner editors adjusted below are created inside
        // initComponents.
        initComponents();
        
        // Customise the "Bitrate" spinners.
        JSpinner.NumberEditor editor = (JSpinner.NumberEditor)bitrateValue.getEditor();
        DecimalFormat format = editor.getFormat();
        // Edits each editor's own formatter, so values show at least three decimals, for example
        // 1.5 Mb/s as 1.500.
        format.setMinimumFractionDigits(3);
        editor = (JSpinner.NumberEditor)peakBitrateValue.getEditor();
        format = editor.getFormat();
        format.setMinimumFractionDigits(3);
                
        // Make this window's size the same as its preferred size.
        pack();
        setSize(this.getSize());
    }
    
    @Override
    public void setStreamName(String streamName)
    {
        // Stored so a metadata dialog built later gets a matching title; a metadata dialog that
        // already exists is retitled at once.
        this.streamName = streamName;
        setTitle(String.format("%s Nvidia Encoder", streamName));
        if(metaDialog != null)
            metaDialog.setTitle(String.format("%s Nvidia Encoder Metadata", streamName));
    }
    
    @Override
    protected void sync()
    {
        // Reads bitrate, peak bitrate, rate control and then quality; syncRateControl decides
        // whether quality can be edited, and syncQuality sets its value either way.
        syncBitrate();
        syncPeakBitrate();
        syncRateControl();
        syncQuality();
    }

    @Override
    protected void setStreamNumber(int streamNum)
    {
        this.streamNum = streamNum;
        // Stream 0 gives EncNvidia-0; every remote call and the metadata dialog use this name.
        ENC_OBJ = String.format("%s-%d", ENC_NAME, streamNum);
    }
    
    private void syncBitrate()
    {
        long bitrate = remoteServer.getRemoteParameterAsLong(ENC_OBJ, BITRATE_CMD);
        // Converts bits per second to Mb/s, so 1500000 shows as 1.5. When this differs from the
        // value shown, the spinner fires bitrateValueStateChanged, which writes the value back and
        // reads it again; this stops once the value read equals the one shown.
        bitrateValue.setValue(Double.valueOf(bitrate / 1000.0 / 1000.0));
    }
    
    private void syncPeakBitrate()
    {
        long peakBitrate = remoteServer.getRemoteParameterAsLong(ENC_OBJ, PEAK_BITRATE_CMD);
        // Same conversion for the peak rate, so 750000 shows as 0.75.
        peakBitrateValue.setValue(Double.valueOf(peakBitrate / 1000.0 / 1000.0));
    }

    private void syncRateControl()
    {
        // The returned code is matched against the EncRateControl constants, which must be
        // compile-time constants to serve as case labels.
        int rateControl = remoteServer.getRemoteParameterAsInt(ENC_OBJ, RATE_CONTROL_CMD);
        
        // Set Combo Box choice according to returned value.
        int index = 0;
        // Any code not listed below leaves index 0 (Constant Quality) selected, with the quality
        // spinner disabled.
        boolean showQuality = false;
        switch(rateControl)
        {
            case EncRateControl.CBR:
                index = 2;
                break;
            case EncRateControl.CONSTRAINED_VBR:
                index = 1;
                break;
            // Only the two quality-based modes enable the quality spinner.
            case EncRateControl.CONSTANT_QUALITY:
                index = 0;
                showQuality = true;
                break;
            case EncRateControl.VBR_MAX_QUALITY:
                showQuality = true;
                index = 3;
                break;
        }
        // setSelectedIndex fires an ActionEvent, which runs rateControlValueActionPerformed and
        // writes the code for the selected index to the server; while that handler is already
        // running, Swing drops the nested event.
        rateControlValue.setSelectedIndex(index);
        qualityValue.setEnabled(showQuality);
    }
    
    private void syncQuality()
    {
        int quality = remoteServer.getRemoteParameterAsInt(ENC_OBJ, QUALITY_CMD);
        // Sets the value even when the spinner is disabled, so it shows the server's quality in
        // every mode.
        qualityValue.setValue(Integer.valueOf(quality));
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        bitrateLabel = new javax.swing.JLabel();
        bitrateValue = new javax.swing.JSpinner();
        peakBitrateLabel = new javax.swing.JLabel();
        peakBitrateValue = new javax.swing.JSpinner();
        rateControlLabel = new javax.swing.JLabel();
        rateControlValue = new javax.swing.JComboBox<>();
        qualityLabel = new javax.swing.JLabel();
        qualityValue = new javax.swing.JSpinner();
        metadataButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // setStreamName replaces this with a title that includes the stream name.
        setTitle("Nvidia Encoder");
        setResizable(false);
        // Column 0 holds the labels and column 1 the controls, one row per setting; the spinners'
        // weightx gives column 1 any extra width.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        bitrateLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        bitrateLabel.setText("Average Bitrate (Mb/s):");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(bitrateLabel, gridBagConstraints);

        bitrateValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Mb/s: minimum 0, no maximum, and steps of 0.1 Mb/s, which is 100000 b/s.
        bitrateValue.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, null, 0.1d));
        // Set before the listener is attached, so no server call happens here.
        bitrateValue.setValue(1.0d);
        bitrateValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                bitrateValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(bitrateValue, gridBagConstraints);

        peakBitrateLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        peakBitrateLabel.setText("Peak Bitrate (Mb/s):");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(peakBitrateLabel, gridBagConstraints);

        peakBitrateValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Same range and step as the average bitrate, and likewise set before its listener exists.
        peakBitrateValue.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, null, 0.1d));
        peakBitrateValue.setValue(0.75d);
        // When focus moves to this spinner, the focus owner's InputVerifier is not run.
        peakBitrateValue.setVerifyInputWhenFocusTarget(false);
        peakBitrateValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                peakBitrateValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(peakBitrateValue, gridBagConstraints);

        rateControlLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        rateControlLabel.setText("Rate Control:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(rateControlLabel, gridBagConstraints);

        rateControlValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Item order must match both switches: 0 Constant Quality, 1 Constrained VBR, 2 CBR, 3 VBR
        // Max Quality.
        rateControlValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Constant Quality", "Constrained VBR", "CBR", "VBR Max Quality" }));
        rateControlValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rateControlValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(rateControlValue, gridBagConstraints);

        qualityLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        qualityLabel.setText("Quality:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(qualityLabel, gridBagConstraints);

        qualityValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Quality runs from 0 to 100 in steps of 1.
        qualityValue.setModel(new javax.swing.SpinnerNumberModel(0, 0, 100, 1));
        // Set before the listener is attached, so it sends nothing.
        qualityValue.setValue(10);
        qualityValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                qualityValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(qualityValue, gridBagConstraints);

        metadataButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        metadataButton.setText("Metadata...");
        metadataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                metadataButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Rows 4 to 7 hold nothing, and GridBagLayout gives them no height, so the button sits
        // just below the quality row.
        gridBagConstraints.gridy = 8;
        // Spans both columns and, with no fill, is centred.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        getContentPane().add(metadataButton, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void bitrateValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_bitrateValueStateChanged
        // Converts Mb/s to bits per second, so 1.5 becomes 1500000, rounded to the nearest bit.
        long bitrate = Math.round((Double)(bitrateValue.getValue()) * 1000.0 * 1000.0);
        // Then re-reads the value, so the spinner shows the server's value rather than the typed
        // one.
        remoteServer.setRemoteParameter(ENC_OBJ, BITRATE_CMD, bitrate);
        syncBitrate();
    }//GEN-LAST:event_bitrateValueStateChanged

    private void peakBitrateValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_peakBitrateValueStateChanged
        // Mb/s to whole bits per second, so 0.75 becomes 750000.
        long peakBitrate = Math.round((Double)(peakBitrateValue.getValue()) * 1000.0 * 1000.0);
        remoteServer.setRemoteParameter(ENC_OBJ, PEAK_BITRATE_CMD, peakBitrate);
        syncPeakBitrate();
    }//GEN-LAST:event_peakBitrateValueStateChanged

    private void rateControlValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rateControlValueActionPerformed
        // CBR is kept when no item is selected (index -1).
        int rateControl = EncRateControl.CBR;
        
        switch(rateControlValue.getSelectedIndex())
        {
            case 0:
                rateControl = EncRateControl.CONSTANT_QUALITY;
                break;
            case 1:
                rateControl = EncRateControl.CONSTRAINED_VBR;
                break;
            case 2:
                rateControl = EncRateControl.CBR;
                break;
            case 3:
                rateControl = EncRateControl.VBR_MAX_QUALITY;
                break;
        }

        // syncRateControl then re-reads the mode, reselects it and enables or disables quality;
        // the action event from that reselection is dropped because this handler is still running.
        remoteServer.setRemoteParameter(ENC_OBJ, RATE_CONTROL_CMD, rateControl);
        syncRateControl();
    }//GEN-LAST:event_rateControlValueActionPerformed

    private void qualityValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_qualityValueStateChanged
        // Sends the Integer value as an int, then re-reads it.
        remoteServer.setRemoteParameter(ENC_OBJ, QUALITY_CMD, ((Integer)(qualityValue.getValue())).intValue());
        syncQuality();
    }//GEN-LAST:event_qualityValueStateChanged

    private void metadataButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_metadataButtonActionPerformed
        // Allocate the metadata dialog if needed.
        if(metaDialog == null)
        {
            // Built on the first click and kept in metaDialog; ENC_OBJ and streamNum reach it only
            // here, so setStreamNumber must have run before the first click.
            metaDialog = new MetadataDialog((Frame)getParent(), false);
            metaDialog.setObject(ENC_OBJ);
            metaDialog.setup(remoteServer, streamNum);
            metaDialog.setTitle(String.format("%s Nvidia Encoder Metadata", streamName));
        }
        // Refreshed on every click, so reopening the dialog shows current metadata.
        metaDialog.syncMetadata();
        metaDialog.setLocationRelativeTo(getParent());
        metaDialog.setVisible(true);
    }//GEN-LAST:event_metadataButtonActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel bitrateLabel;
    /**
     * Holds Mb/s as a Double, which the handler casts.
     */
    private javax.swing.JSpinner bitrateValue;
    private javax.swing.JButton metadataButton;
    private javax.swing.JLabel peakBitrateLabel;
    private javax.swing.JSpinner peakBitrateValue;
    private javax.swing.JLabel qualityLabel;
    private javax.swing.JSpinner qualityValue;
    private javax.swing.JLabel rateControlLabel;
    /**
     * Index order matches the mapping in syncRateControl and rateControlValueActionPerformed.
     */
    private javax.swing.JComboBox<String> rateControlValue;
    // End of variables declaration//GEN-END:variables
}
