/*
 * Edits one stream's remote H.264 encoder through five controls and opens a metadata dialog for
 * it. setStreamNumber builds the object name ENC_OBJ, which sync and every handler address. sync
 * reads bitrate, rate control, quality, profile and GOP type in that order and puts each value
 * into its control. Each handler sends with setRemoteParameter and then calls the matching sync
 * helper. Combo entries map to server codes through RATE_CONTROLS for rate control, and through
 * the H264Profile and GopType name mappings for profile and GOP type.
 */
package spx.av.svr;

import java.awt.Frame;

import spx.av.EncRateControl;
import spx.av.GopType;
import spx.av.H264Profile;

/**
 * Dialog for the remote H.264 MediaFoundation encoder object "EncMF-<stream>". Each control writes
 * its value to the server and then reads it back. The control then shows what the server reports
 * after the write.
 */
public class EncMFDialog extends ComponentDialog
{
    /**
     * Parameter names on the encoder object; they are the same for every stream, and only ENC_OBJ
     * changes from stream to stream.
     */
    private static final String BITRATE_CMD = "Bitrate";
    private static final String RATE_CONTROL_CMD = "RateControl";
    private static final String QUALITY_CMD = "Quality";
    private static final String H264_PROFILE_CMD = "H264Profile";
    private static final String GOP_TYPE_CMD = "GopType";
    /**
     * Prefix of the object name; setStreamNumber appends a hyphen and the stream number.
     */
    private static final String ENC_NAME = "EncMF";
    // Server rate control code of each rate control list entry, in list order.
    private static final int[] RATE_CONTROLS = { EncRateControl.CBR,
        EncRateControl.UNCONSTRAINED_VBR, EncRateControl.CONSTRAINED_VBR,
        EncRateControl.CONSTANT_QUALITY, EncRateControl.VBR_MAX_QUALITY };
    /**
     * Null until setStreamNumber builds it; streamNum is kept only to pass to the metadata dialog.
     */
    private String ENC_OBJ = null;
    private int streamNum = 0;

    /**
     * showMbps runs on the finished spinner, and the pack below follows it, so the window size
     * takes account of the spinner as showMbps leaves it.
     */
    public EncMFDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        
        initComponents();
        showMbps(bitrateValue);
        // Make this window's size the same as its preferred size.
        pack();
        setSize(this.getSize());
    }
    
    /**
     * Only the titles change; the object name comes from setStreamNumber, so the name and the
     * number are set separately.
     */
    @Override
    public void setStreamName(String streamName)
    {
        setTitles(String.format("%s MediaFoundation Encoder", streamName));
    }
    
    /**
     * Each helper makes its own remote read. The quality spinner's enabled state is set inside
     * syncRateControl, before syncQuality sets its value.
     */
    @Override
    protected void sync()
    {
        syncMbps(bitrateValue, ENC_OBJ, BITRATE_CMD);
        syncRateControl();
        syncQuality();
        syncH264Profile();
        syncGopType();
    }

    @Override
    protected void setStreamNumber(int streamNum)
    {
        this.streamNum = streamNum;
        // Stream 0 gives "EncMF-0". This must run before sync() or any control handler.
        ENC_OBJ = String.format("%s-%d", ENC_NAME, streamNum);
    }
    
    private void syncRateControl()
    {
        int rateControl = remoteServer.getRemoteParameterAsInt(ENC_OBJ, RATE_CONTROL_CMD);
        
        // An unknown code shows the first entry (CBR).
        int index = 0;
        // The loop keeps the last matching index. For example, a reply equal to
        // EncRateControl.CONSTANT_QUALITY gives index 3, selects Constant Quality and leaves
        // quality editable.
        for(int i = 0; i < RATE_CONTROLS.length; i++)
        {
            if(RATE_CONTROLS[i] == rateControl)
                index = i;
        }
        // Selecting an index also fires the combo box's action listener, so
        // rateControlValueActionPerformed runs and sends the selected code back to the server.
        rateControlValue.setSelectedIndex(index);
        // Quality is editable only in the quality modes.
        qualityValue.setEnabled(RATE_CONTROLS[index] == EncRateControl.CONSTANT_QUALITY
                || RATE_CONTROLS[index] == EncRateControl.VBR_MAX_QUALITY);
    }
    
    private void syncQuality()
    {
        int quality = remoteServer.getRemoteParameterAsInt(ENC_OBJ, QUALITY_CMD);
        // The value is boxed as an Integer so that the integer spinner model keeps Integer values,
        // which qualityValueStateChanged casts back.
        qualityValue.setValue(Integer.valueOf(quality));
    }
    
    private void syncH264Profile()
    {
        int h264Profile = remoteServer.getRemoteParameterAsInt(ENC_OBJ, H264_PROFILE_CMD);
        // The combo box is not editable, so a name that is not among its three entries leaves the
        // previous selection shown.
        h264ProfileValue.setSelectedItem(H264Profile.toString(h264Profile));
    }
    
    private void syncGopType()
    {
        int gopType = remoteServer.getRemoteParameterAsInt(ENC_OBJ, GOP_TYPE_CMD);
        // A GOP type name outside the four entries likewise leaves the previous selection shown.
        gopTypeValue.setSelectedItem(GopType.toString(gopType));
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
        rateControlLabel = new javax.swing.JLabel();
        rateControlValue = new javax.swing.JComboBox<>();
        qualityLabel = new javax.swing.JLabel();
        qualityValue = new javax.swing.JSpinner();
        h264ProfileLabel = new javax.swing.JLabel();
        h264ProfileValue = new javax.swing.JComboBox<>();
        gopTypeLabel = new javax.swing.JLabel();
        gopTypeValue = new javax.swing.JComboBox<>();
        metadataButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("MediaFoundation Encoder");
        setResizable(false);
        // Labels sit in column 0 and controls in column 1. Rows 0 to 4 hold bitrate, rate control,
        // quality, profile and GOP type, and the metadata button takes row 5.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        bitrateLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        bitrateLabel.setText("Bitrate (Mb/s):");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(bitrateLabel, gridBagConstraints);

        bitrateValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Bitrate in Mb/s starts at 1.0, with a minimum of 0, no maximum and steps of 0.1.
        bitrateValue.setModel(new javax.swing.SpinnerNumberModel(1.0d, 0.0d, null, 0.1d));
        // Each listener is added after its setModel call, so installing the models sends nothing
        // to the server.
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

        rateControlLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        rateControlLabel.setText("Rate Control:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(rateControlLabel, gridBagConstraints);

        rateControlValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Entries in the order of RATE_CONTROLS.
        rateControlValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "CBR", "Unconstrained VBR", "Constrained VBR", "Constant Quality", "VBR Max Quality" }));
        rateControlValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rateControlValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(rateControlValue, gridBagConstraints);

        qualityLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        qualityLabel.setText("Quality:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(qualityLabel, gridBagConstraints);

        qualityValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Quality runs from 0 to 100 in steps of 1 and starts at 50; the int arguments make the
        // model hold Integer values.
        qualityValue.setModel(new javax.swing.SpinnerNumberModel(50, 0, 100, 1));
        qualityValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                qualityValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(qualityValue, gridBagConstraints);

        h264ProfileLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        h264ProfileLabel.setText("H.264 Profile:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(h264ProfileLabel, gridBagConstraints);

        h264ProfileValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // These strings must match what H264Profile.toString returns.
        h264ProfileValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Baseline", "Main", "High" }));
        h264ProfileValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                h264ProfileValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(h264ProfileValue, gridBagConstraints);

        gopTypeLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        gopTypeLabel.setText("GOP Type:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(gopTypeLabel, gridBagConstraints);

        gopTypeValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // These strings must match what GopType.toString returns.
        gopTypeValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "IP", "IBP", "IBBP", "IBBrBP" }));
        gopTypeValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gopTypeValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(gopTypeValue, gridBagConstraints);

        metadataButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        metadataButton.setText("Metadata...");
        metadataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                metadataButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        // Spanning both columns with the default centre anchor and no fill puts the button in the
        // middle under the two columns.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        getContentPane().add(metadataButton, gridBagConstraints);

        // This pack sizes the window before showMbps runs; the constructor packs again afterwards.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Delegates to the ComponentDialog helper that the AAC dialog also uses, passing the spinner,
     * the object and the parameter name.
     */
    private void bitrateValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_bitrateValueStateChanged
        setMbps(bitrateValue, ENC_OBJ, BITRATE_CMD);
    }//GEN-LAST:event_bitrateValueStateChanged

    private void rateControlValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rateControlValueActionPerformed
        // With no selection (index -1) nothing is sent.
        int index = rateControlValue.getSelectedIndex();
        // Index 3, Constant Quality, sends EncRateControl.CONSTANT_QUALITY, so RATE_CONTROLS and
        // the combo entries must stay in the same order.
        if(index >= 0)
            remoteServer.setRemoteParameter(ENC_OBJ, RATE_CONTROL_CMD, RATE_CONTROLS[index]);
        // The re-sync also re-applies whether the quality spinner is enabled for the new mode.
        syncRateControl();
    }//GEN-LAST:event_rateControlValueActionPerformed

    private void qualityValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_qualityValueStateChanged
        // The cast to Integer holds because the model was built from int values.
        remoteServer.setRemoteParameter(ENC_OBJ, QUALITY_CMD, ((Integer)(qualityValue.getValue())).intValue());
        syncQuality();
    }//GEN-LAST:event_qualityValueStateChanged

    private void h264ProfileValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_h264ProfileValueActionPerformed
        // fromString must invert toString; otherwise the read-back in syncH264Profile would not
        // find the entry just chosen.
        int h264Profile = H264Profile.fromString((String)h264ProfileValue.getSelectedItem());
        remoteServer.setRemoteParameter(ENC_OBJ, H264_PROFILE_CMD, h264Profile);
        syncH264Profile();
    }//GEN-LAST:event_h264ProfileValueActionPerformed

    private void gopTypeValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_gopTypeValueActionPerformed
        // The same mapping rule applies here, through GopType instead of H264Profile.
        int gopType = GopType.fromString((String)gopTypeValue.getSelectedItem());
        remoteServer.setRemoteParameter(ENC_OBJ, GOP_TYPE_CMD, gopType);
        syncGopType();
    }//GEN-LAST:event_gopTypeValueActionPerformed

    private void metadataButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_metadataButtonActionPerformed
        // The metadata dialog is opened for this same encoder object and stream number.
        showMetadata(ENC_OBJ, streamNum);
    }//GEN-LAST:event_metadataButtonActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel bitrateLabel;
    private javax.swing.JSpinner bitrateValue;
    private javax.swing.JLabel gopTypeLabel;
    private javax.swing.JComboBox<String> gopTypeValue;
    private javax.swing.JLabel h264ProfileLabel;
    private javax.swing.JComboBox<String> h264ProfileValue;
    private javax.swing.JButton metadataButton;
    private javax.swing.JLabel qualityLabel;
    private javax.swing.JSpinner qualityValue;
    private javax.swing.JLabel rateControlLabel;
    private javax.swing.JComboBox<String> rateControlValue;
    // End of variables declaration//GEN-END:variables
}
