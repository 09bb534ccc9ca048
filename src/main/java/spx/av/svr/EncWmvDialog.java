/*
 * Shows and edits the settings of one stream's WMV encoder held on a remote server, with one Swing
 * control per parameter. The parent calls setStreamNumber, which builds the object name that every
 * remote call uses. It then calls sync, which reads each parameter from the inherited remoteServer
 * into its control. Each control's listener sends the new value under that object name and reads
 * the same parameter straight back, so the control ends up showing what the server kept. Combo
 * boxes fire their action listeners when set from code, so the two sync methods that select a
 * combo set updatingGui, and the matching handlers then return early. A Metadata button opens a
 * second, lazily built dialog for the same encoder object.
 */
package spx.av.svr;

import javax.swing.JSpinner;

import spx.av.EncRateControl;

@SuppressWarnings("serial")
public class EncWmvDialog extends ComponentDialog {

    /**
     * Parameter names sent to the server together with ENC_OBJ; each one is read by one sync
     * method and written by the matching handler.
     */
    private static final String BITRATE_CMD = "Bitrate";
    private static final String RATE_CONTROL_CMD = "RateControl";
    private static final String QUALITY_CMD = "Quality";
    private static final String COMPLEXITY_CMD = "Complexity";
    private static final String DENOISE_CMD = "Denoise";
    private static final String REMOVE_EDGE_NOISE_CMD = "RemoveEdgeNoise";
    private static final String HUMAN_OPTIMISATION_CMD = "HumanOptimisation";
    private static final String LUMA_SCALING_CMD = "LumaScaling";
    private static final String NUM_ENCODE_THREADS_CMD = "NumEncodeThreads";
    private static final String NUM_B_FRAMES_CMD = "NumBFrames";
    /**
     * Prefix of the server object name; setStreamNumber appends a dash and the stream number to
     * it.
     */
    private static final String ENC_NAME = "EncWmv";
    
    /**
     * Null until setStreamNumber runs, and every remote read and write passes it, so the stream
     * number has to be set before sync or any handler runs. Stream 2, for example, gives
     * "EncWmv-2".
     */
    private String ENC_OBJ = null;
    
    /** Creates new form EncWmv */
    public EncWmvDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents has to run first, because it creates bitrateValue and the editor whose
        // number format is changed on the next line.
        initComponents();
        ((JSpinner.NumberEditor) bitrateValue.getEditor()).getFormat().setMinimumFractionDigits(3);
        // Lays the dialog out again after the bitrate format change, then sets that packed size on
        // the window explicitly.
        pack();
        setSize(getSize());
    }

    /**
     * Kept so the metadata dialog can be set up with the same stream number.
     */
    private int streamNum = 0;
    /**
     * Used in both window titles; it is empty until setStreamName is called.
     */
    private String streamName = "";
    /** True while a sync selects the server's value in a combo, so its handler sends nothing. */
    private boolean updatingGui = false;
    @Override
    public void setStreamName(String streamName) {
        // Also retitles the metadata dialog when it already exists, so a rename after it was
        // opened reaches both windows; if it doesn't exist yet, metadataButtonActionPerformed
        // gives it this name when it is built.
        this.streamName = streamName;
        setTitle(String.format("%s WMV Encoder", streamName));
        if (metaDialog != null)
            metaDialog.setTitle(String.format("%s WMV Encoder Metadata", streamName));
    }
    @Override
    protected void setStreamNumber(int streamNum) {
        this.streamNum = streamNum;
        ENC_OBJ = String.format("%s-%d", ENC_NAME, streamNum);
    }
    
    
    @Override
    protected void sync() {
        // Each call is one remote read followed by one control update. Nothing here checks
        // ENC_OBJ, so setStreamNumber must have been called first.
        syncBitrate();
        syncRateControl();
        syncQuality();
        syncComplexity();
        syncDenoise();
        syncRemoveEdgeNoise();
        syncHumanOpt();
        syncLumaScaling();
        syncNumEncodeThreads();
        syncNumBFrames();
    }
 
    private void syncBitrate() {
        // The server holds bits per second and the spinner shows megabits per second, so 2500000
        // becomes 2.5. The spinner fires its change listener only when the new value differs from
        // its current one, so a value that matches what the handler just sent ends the round trip.
        int bitrate = remoteServer.getRemoteParameterAsInt(ENC_OBJ, BITRATE_CMD);
        bitrateValue.setValue(bitrate / 1000.0 / 1000.0);
    }

    private void syncRateControl() {
        int rateControl = remoteServer.getRemoteParameterAsInt(ENC_OBJ, RATE_CONTROL_CMD);
        int index = 0;
        // Server code 0 selects CBR (index 0) and code 3 selects Constant Quality (index 1). Only
        // one of the bitrate and quality spinners is left editable. Any other code selects index 0
        // and leaves both enabled states as they were, and the server keeps its code.
        switch (rateControl) {
            case EncRateControl.CBR:
                index = 0;
                bitrateValue.setEnabled(true);
                qualityValue.setEnabled(false);
                break;
            case EncRateControl.CONSTANT_QUALITY:
                index = 1;
                bitrateValue.setEnabled(false);
                qualityValue.setEnabled(true);
                break;
        }
        // The flag is cleared again right after the selection, so a later choice made by the user
        // in the combo does reach the server.
        updatingGui = true;
        rateControlValue.setSelectedIndex(index);
        updatingGui = false;
    }
    
    private void syncQuality() {
        int quality = remoteServer.getRemoteParameterAsInt(ENC_OBJ, QUALITY_CMD);
        // Quality is sent and read as a whole number; the spinner's model runs from 1 to 100 in
        // steps of 1.
        qualityValue.setValue(quality);
    }
    
    private void syncComplexity() {
        int complexity = remoteServer.getRemoteParameterAsInt(ENC_OBJ, COMPLEXITY_CMD);
        // The complexity spinner's model runs from 0 to 5.
        complexityValue.setValue(complexity);
    }
    
    private void syncDenoise() {
        boolean denoise = remoteServer.getRemoteParameterAsBoolean(ENC_OBJ, DENOISE_CMD);
        // Setting a check box from code fires no action event, so unlike the combo syncs this one
        // needs no updatingGui flag.
        denoiseValue.setSelected(denoise);
    }

    private void syncRemoveEdgeNoise() {
        boolean removeEdgeNoise = remoteServer.getRemoteParameterAsBoolean(ENC_OBJ, REMOVE_EDGE_NOISE_CMD);
        removeEdgeNoiseValue.setSelected(removeEdgeNoise);
    }

    private void syncHumanOpt() {
        boolean humanOpt = remoteServer.getRemoteParameterAsBoolean(ENC_OBJ, HUMAN_OPTIMISATION_CMD);
        humanOptValue.setSelected(humanOpt);
    }

    private void syncLumaScaling() {
        int lumaScaling = remoteServer.getRemoteParameterAsInt(ENC_OBJ, LUMA_SCALING_CMD);
        // The server value is used directly as the combo index: 0 is Off, 1 is Conservative and 2
        // is Aggressive.
        lumaScalingValue.setSelectedIndex(lumaScaling);
    }

    private void syncNumEncodeThreads() {
        // A count of zero or below skips the update, so in that case the combo keeps whatever it
        // last showed.
        int numEncodeThreads = remoteServer.getRemoteParameterAsInt(ENC_OBJ, NUM_ENCODE_THREADS_CMD);
        // thread counts are powers of two, the combo index is their log2
        if (numEncodeThreads > 0) {
            // Worked values: 1 gives index 0, 2 gives 1, 4 gives 2, 8 gives 3. The cast truncates,
            // so a count of 6 selects index 2 ("4") while the server keeps 6. The server value must
            // be 1, 2, 4 or 8 to land on one of the four entries.
            int index = (int)(Math.log(numEncodeThreads) / Math.log(2.0));
            // Stops numEncodeThreadsValueActionPerformed from turning this index back into a count
            // and writing it to the server.
            updatingGui = true;
            numEncodeThreadsValue.setSelectedIndex(index);
            updatingGui = false;
        }
    }

    private void syncNumBFrames() {
        int numBFrames = remoteServer.getRemoteParameterAsInt(ENC_OBJ, NUM_B_FRAMES_CMD);
        // The B-frame spinner's model runs from 0 to 7.
        numBFramesValue.setValue(numBFrames);
    }

    
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every control is created before any layout work, since the listeners and constraints
        // below refer to them through these fields.
        bitrateLabel = new javax.swing.JLabel();
        bitrateValue = new javax.swing.JSpinner();
        rateControlLabel = new javax.swing.JLabel();
        rateControlValue = new javax.swing.JComboBox<>();
        qualityLabel = new javax.swing.JLabel();
        qualityValue = new javax.swing.JSpinner();
        complexityLabel = new javax.swing.JLabel();
        complexityValue = new javax.swing.JSpinner();
        denoiseValue = new javax.swing.JCheckBox();
        removeEdgeNoiseValue = new javax.swing.JCheckBox();
        humanOptValue = new javax.swing.JCheckBox();
        lumaScalingLabel = new javax.swing.JLabel();
        lumaScalingValue = new javax.swing.JComboBox<>();
        numEncodeThreadsLabel = new javax.swing.JLabel();
        numEncodeThreadsValue = new javax.swing.JComboBox<>();
        numBFramesLabel = new javax.swing.JLabel();
        numBFramesValue = new javax.swing.JSpinner();
        metadataButton = new javax.swing.JButton();

        // Closing the window disposes the dialog instead of only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("DirectX Media Object Encoder");
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        bitrateLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        bitrateLabel.setText("Bitrate (Mb/s):");
        // A two-column grid: labels go in column 0, their controls in column 1, and each parameter
        // gets one row, from row 0 down to row 9.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(bitrateLabel, gridBagConstraints);

        bitrateValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Bitrate is in Mb/s from 0 to 100 in steps of 0.1; because the model is built from
        // doubles, bitrateValueStateChanged can cast the value to Double.
        bitrateValue.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 100.0d, 0.1d));
        // The start value is set before the listener is attached, so setting it sends nothing to
        // the server; the quality, complexity and B-frame spinners follow the same order.
        bitrateValue.setValue(10.0);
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
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(rateControlLabel, gridBagConstraints);

        rateControlValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // The item order is the index mapping shared by syncRateControl and
        // rateControlValueActionPerformed: 0 is CBR and 1 is Constant Quality.
        rateControlValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "CBR", "Constant Quality" }));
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
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(qualityLabel, gridBagConstraints);

        qualityValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Quality runs from 1 to 100 and starts at 1 before the start value below is set.
        qualityValue.setModel(new javax.swing.SpinnerNumberModel(1, 1, 100, 1));
        qualityValue.setValue(10);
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

        complexityLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        complexityLabel.setText("Complexity:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(complexityLabel, gridBagConstraints);

        complexityValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Complexity runs from 0 to 5 in steps of 1.
        complexityValue.setModel(new javax.swing.SpinnerNumberModel(0, 0, 5, 1));
        complexityValue.setValue(10);
        complexityValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                complexityValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(complexityValue, gridBagConstraints);

        denoiseValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        denoiseValue.setText("Denoise");
        denoiseValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                denoiseValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        // Each check box spans both columns and carries its own text instead of a separate label.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(denoiseValue, gridBagConstraints);

        removeEdgeNoiseValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        removeEdgeNoiseValue.setText("Remove Edge Noise");
        removeEdgeNoiseValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeEdgeNoiseValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(removeEdgeNoiseValue, gridBagConstraints);

        humanOptValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        humanOptValue.setText("Human Optimisation");
        humanOptValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                humanOptValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(humanOptValue, gridBagConstraints);

        lumaScalingLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        lumaScalingLabel.setText("Luma Scaling:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(lumaScalingLabel, gridBagConstraints);

        lumaScalingValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // The item order matches the server's luma scaling values, since both sync and handler use
        // the index directly.
        lumaScalingValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Off", "Conservative", "Aggressive" }));
        lumaScalingValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lumaScalingValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(lumaScalingValue, gridBagConstraints);

        numEncodeThreadsLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        numEncodeThreadsLabel.setText("Encode Threads:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(numEncodeThreadsLabel, gridBagConstraints);

        numEncodeThreadsValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Entry i reads as 2 to the power i; numEncodeThreadsValueActionPerformed computes the
        // count from the index and never parses this text.
        numEncodeThreadsValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "1", "2", "4", "8" }));
        numEncodeThreadsValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                numEncodeThreadsValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(numEncodeThreadsValue, gridBagConstraints);

        numBFramesLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        numBFramesLabel.setText("B Frames:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // The last parameter row adds a 5-pixel bottom inset to both its label and its spinner.
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(numBFramesLabel, gridBagConstraints);

        numBFramesValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // B frames run from 0 to 7 in steps of 1.
        numBFramesValue.setModel(new javax.swing.SpinnerNumberModel(0, 0, 7, 1));
        numBFramesValue.setValue(10);
        numBFramesValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                numBFramesValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(numBFramesValue, gridBagConstraints);

        metadataButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        metadataButton.setText("Metadata...");
        metadataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                metadataButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 10 spans both columns; with no fill set, the button keeps its own width and sits in
        // the centre.
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        getContentPane().add(metadataButton, gridBagConstraints);

        // Sizes the dialog to the preferred sizes of the laid-out controls.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void bitrateValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_bitrateValueStateChanged
        // This is the inverse of the conversion in syncBitrate, rounded to int: 2.5 Mb/s is sent
        // as 2500000. The cast to Double holds because the spinner model is built from double
        // values.
        int bitrate = (int)Math.round(((Double) bitrateValue.getValue()) * 1000.0 * 1000.0);
        // The value is read back straight after the write, so the spinner shows the bitrate the
        // server actually kept.
        remoteServer.setRemoteParameter(ENC_OBJ, BITRATE_CMD, bitrate);
        syncBitrate();
    }//GEN-LAST:event_bitrateValueStateChanged

    private void complexityValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_complexityValueStateChanged
        // The model holds Integer values, so the cast holds; reading back makes the spinner show
        // the complexity the server kept.
        remoteServer.setRemoteParameter(ENC_OBJ, COMPLEXITY_CMD, (Integer)complexityValue.getValue());
        syncComplexity();
    }//GEN-LAST:event_complexityValueStateChanged

    private void denoiseValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_denoiseValueActionPerformed
        // Sends the box's new state and reads it back, so if the server kept the old value, the
        // box flips back to match it.
        remoteServer.setRemoteParameter(ENC_OBJ, DENOISE_CMD, denoiseValue.isSelected());
        syncDenoise();
    }//GEN-LAST:event_denoiseValueActionPerformed

    private void humanOptValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_humanOptValueActionPerformed
        // Same write-then-read pattern as the denoise box, for the human optimisation flag.
        remoteServer.setRemoteParameter(ENC_OBJ, HUMAN_OPTIMISATION_CMD, humanOptValue.isSelected());
        syncHumanOpt();
    }//GEN-LAST:event_humanOptValueActionPerformed

    private void removeEdgeNoiseValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeEdgeNoiseValueActionPerformed
        // Same write-then-read pattern, for edge-noise removal.
        remoteServer.setRemoteParameter(ENC_OBJ, REMOVE_EDGE_NOISE_CMD, removeEdgeNoiseValue.isSelected());
        syncRemoveEdgeNoise();
    }//GEN-LAST:event_removeEdgeNoiseValueActionPerformed

    private void lumaScalingValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lumaScalingValueActionPerformed
        // Sends the selected index itself, which is the same encoding syncLumaScaling reads.
        remoteServer.setRemoteParameter(ENC_OBJ, LUMA_SCALING_CMD, lumaScalingValue.getSelectedIndex());
        syncLumaScaling();
    }//GEN-LAST:event_lumaScalingValueActionPerformed

    private void numEncodeThreadsValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_numEncodeThreadsValueActionPerformed
        // Returns while syncNumEncodeThreads is selecting the server's value, so that selection
        // isn't written back.
        if (updatingGui)
            return;
        // Indexes 0 to 3 give 1, 2, 4 and 8. With no selection the index is -1, 2 to the power -1
        // is 0.5, and the cast sends 0, which syncNumEncodeThreads then skips, leaving the combo
        // as it is.
        int numEncodeThreads = (int) Math.pow(2.0, numEncodeThreadsValue.getSelectedIndex());
        remoteServer.setRemoteParameter(ENC_OBJ, NUM_ENCODE_THREADS_CMD, numEncodeThreads);
        // Reading back sets the combo under the updatingGui flag, so this handler isn't entered
        // again.
        syncNumEncodeThreads();
    }//GEN-LAST:event_numEncodeThreadsValueActionPerformed

    private void numBFramesValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_numBFramesValueStateChanged
        // The model holds Integer values, so the cast holds; the count is read back at once.
        remoteServer.setRemoteParameter(ENC_OBJ, NUM_B_FRAMES_CMD, (Integer)numBFramesValue.getValue());
        syncNumBFrames();
    }//GEN-LAST:event_numBFramesValueStateChanged

    private void qualityValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_qualityValueStateChanged
        // Reading quality back also covers the case where the server keeps a different value from
        // the one sent.
        remoteServer.setRemoteParameter(ENC_OBJ, QUALITY_CMD, (Integer)qualityValue.getValue());
        syncQuality();
    }//GEN-LAST:event_qualityValueStateChanged

    private void rateControlValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rateControlValueActionPerformed
        // Returns while syncRateControl is selecting the server's mode, so that selection isn't
        // sent back.
        if (updatingGui)
            return;
        int index = rateControlValue.getSelectedIndex();
        // Starts as CBR, so any index other than 1, including -1 for no selection, sends the CBR
        // code.
        int rateControl = EncRateControl.CBR;
        switch (index) {
            case 0:
                rateControl = EncRateControl.CBR;
                break;
            case 1:
                rateControl = EncRateControl.CONSTANT_QUALITY;
                break;
            default:
        }
        
        remoteServer.setRemoteParameter(ENC_OBJ, RATE_CONTROL_CMD, rateControl);
        // Reading back also switches which one of the bitrate and quality spinners is enabled.
        syncRateControl();
    }//GEN-LAST:event_rateControlValueActionPerformed

    private void metadataButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_metadataButtonActionPerformed
        // Built on the first click and reused after that; it is created non-modal, so this dialog
        // stays usable while it is open.
        if (metaDialog == null) {
            // The parent is the Frame passed to this dialog's own constructor, which is why the
            // cast to Frame holds.
            metaDialog = new MetadataDialog((java.awt.Frame)getParent(), false);
            // Bound to ENC_OBJ as it stands at this moment, so a later setStreamNumber call
            // doesn't reach a dialog that was already built.
            metaDialog.setObject(ENC_OBJ);
            metaDialog.setup(remoteServer, streamNum);
            metaDialog.setTitle(String.format("%s WMV Encoder Metadata", streamName));
        }
        // Refreshes the metadata from the server on every click, not only when the dialog is first
        // created.
        metaDialog.syncMetadata();
        // Centres the metadata dialog over the same parent each time it is shown.
        metaDialog.setLocationRelativeTo(getParent());
        metaDialog.setVisible(true);
    }//GEN-LAST:event_metadataButtonActionPerformed

 

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel bitrateLabel;
    /**
     * Holds Double values in megabits per second, converted to and from whole bits per second for
     * the server.
     */
    private javax.swing.JSpinner bitrateValue;
    private javax.swing.JLabel complexityLabel;
    private javax.swing.JSpinner complexityValue;
    private javax.swing.JCheckBox denoiseValue;
    private javax.swing.JCheckBox humanOptValue;
    private javax.swing.JLabel lumaScalingLabel;
    /**
     * The selected index equals the server's luma scaling value.
     */
    private javax.swing.JComboBox lumaScalingValue;
    private javax.swing.JButton metadataButton;
    private javax.swing.JLabel numBFramesLabel;
    private javax.swing.JSpinner numBFramesValue;
    private javax.swing.JLabel numEncodeThreadsLabel;
    /**
     * Index i stands for 2 to the power i encode threads.
     */
    private javax.swing.JComboBox numEncodeThreadsValue;
    private javax.swing.JLabel qualityLabel;
    private javax.swing.JSpinner qualityValue;
    private javax.swing.JLabel rateControlLabel;
    /**
     * Index 0 is CBR and index 1 is Constant Quality.
     */
    private javax.swing.JComboBox rateControlValue;
    private javax.swing.JCheckBox removeEdgeNoiseValue;
    // End of variables declaration//GEN-END:variables

}
