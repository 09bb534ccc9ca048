/*
 * Edits the capture board number, input channel and video standard of one remote source object
 * through the server link that ComponentDialog provides. setStreamNumber must run before sync or
 * any control handler, because it builds the object name that every read and write uses. sync runs
 * the three readers in turn, and each handler writes its control's value and then calls the
 * matching reader. The Metadata button opens the metadata editor for the same object.
 */
package spx.av.svr;

import java.awt.Window;

import spx.av.VideoStandard;

/**
 * Dialog for the remote source object "SrcMatrox-<stream>": the capture board, its input channel
 * and the video standard. Each control writes its value to the server and then reads it back, so
 * the control shows what the server holds.
 */
public class SrcMatroxDialog extends ComponentDialog
{
    /**
     * The three command strings are parameter names on the source object; each is read and written
     * with the same name.
     */
    private static final String BOARD_NUM_CMD = "BoardNum";
    private static final String CHANNEL_CMD = "Channel";
    private static final String VIDEO_STANDARD_CMD = "VideoStandard";
    private static final String SRC_NAME = "SrcMatrox";
    /**
     * Null until setStreamNumber runs, so any server call made before then has no object to
     * address.
     */
    private String SRC_OBJ = null;
    private int streamNum = 0;

    /**
     * Listeners are added only after each control's model is set, so building the form sends
     * nothing to the server.
     */
    public SrcMatroxDialog(Window parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        pack();
        // Keeps the packed size as the dialog's fixed size; the form is also made non-resizable.
        setSize(this.getSize());
    }

    @Override
    public void setStreamName(String streamName)
    {
        setTitles(String.format("%s Matrox Source", streamName));
    }

    @Override
    protected void sync()
    {
        // Each reader sets its control, and a changed value fires that control's handler. The
        // handler writes the same value back and then reads it again.
        syncBoardNum();
        syncChannel();
        syncVideoStandard();
    }

    @Override
    protected void setStreamNumber(int streamNum)
    {
        // Kept separately from the object name so the Metadata button can pass the number along.
        this.streamNum = streamNum;
        // Stream 2 gives "SrcMatrox-2"; null until this runs.
        SRC_OBJ = String.format("%s-%d", SRC_NAME, streamNum);
    }

    private void syncBoardNum()
    {
        // The value is read as an int and boxed before it is set, because the spinner model holds
        // Integer values.
        int boardNum = remoteServer.getRemoteParameterAsInt(SRC_OBJ, BOARD_NUM_CMD);
        // SpinnerNumberModel fires a change only when the new value differs. The handler's second
        // read therefore finds an equal value, and the chain ends after one write.
        boardNumValue.setValue(Integer.valueOf(boardNum));
    }

    private void syncChannel()
    {
        int channel = remoteServer.getRemoteParameterAsInt(SRC_OBJ, CHANNEL_CMD);
        channelValue.setValue(Integer.valueOf(channel));
    }

    private void syncVideoStandard()
    {
        int videoStandard = remoteServer.getRemoteParameterAsInt(SRC_OBJ, VIDEO_STANDARD_CMD);
        // The number becomes one of the combo box names through VideoStandard.toString, the
        // reverse of the fromString call in the handler.
        videoStandardValue.setSelectedItem(VideoStandard.toString(videoStandard));
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        boardNumLabel = new javax.swing.JLabel();
        boardNumValue = new javax.swing.JSpinner();
        channelLabel = new javax.swing.JLabel();
        channelValue = new javax.swing.JSpinner();
        videoStandardLabel = new javax.swing.JLabel();
        videoStandardValue = new javax.swing.JComboBox<>();
        metadataButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Matrox Source");
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        boardNumLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        boardNumLabel.setText("Board Number:");
        // Column 0 holds the labels and column 1 holds the controls, one row per setting.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(boardNumLabel, gridBagConstraints);

        boardNumValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Board numbers start at 0 and have no upper bound, as for the Matrox encoder.
        boardNumValue.setModel(new javax.swing.SpinnerNumberModel(0, 0, null, 1));
        boardNumValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                boardNumValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(boardNumValue, gridBagConstraints);

        channelLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        channelLabel.setText("Input Channel:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(channelLabel, gridBagConstraints);

        channelValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Same range as the DVP source's input channel.
        channelValue.setModel(new javax.swing.SpinnerNumberModel(0, -1, 16, 1));
        channelValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                channelValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(channelValue, gridBagConstraints);

        videoStandardLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        videoStandardLabel.setText("Video Standard:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(videoStandardLabel, gridBagConstraints);

        videoStandardValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // These entries must be names VideoStandard.toString gives; the same list as the DVP
        // source's.
        videoStandardValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "NTSC_M", "NTSC_M_J", "PAL_B", "PAL_M", "PAL_N", "SECAM_B" }));
        videoStandardValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                videoStandardValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(videoStandardValue, gridBagConstraints);

        metadataButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        metadataButton.setText("Metadata...");
        metadataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                metadataButtonActionPerformed(evt);
            }
        });
        // The button sits centred on row 3 across both columns.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        getContentPane().add(metadataButton, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs for user steps and also when a read brings in a different value.
     */
    private void boardNumValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_boardNumValueStateChanged
        // The model was built from int arguments, so its values are Integer and the cast holds.
        remoteServer.setRemoteParameter(SRC_OBJ, BOARD_NUM_CMD, ((Integer)(boardNumValue.getValue())).intValue());
        // Reads the value back so the spinner shows what the server kept, which may differ from
        // what was sent.
        syncBoardNum();
    }//GEN-LAST:event_boardNumValueStateChanged

    private void channelValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_channelValueStateChanged
        // Written with the same int form as the board number, so -1 is sent to the server
        // unchanged.
        remoteServer.setRemoteParameter(SRC_OBJ, CHANNEL_CMD, ((Integer)(channelValue.getValue())).intValue());
        syncChannel();
    }//GEN-LAST:event_channelValueStateChanged

    private void videoStandardValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_videoStandardValueActionPerformed
        // The selected name is turned back into the number that the server parameter holds.
        int videoStandard = VideoStandard.fromString((String) videoStandardValue.getSelectedItem());
        remoteServer.setRemoteParameter(SRC_OBJ, VIDEO_STANDARD_CMD, videoStandard);
        // JComboBox fires no nested action event, so this read-back does not loop.
        syncVideoStandard();
    }//GEN-LAST:event_videoStandardValueActionPerformed

    private void metadataButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_metadataButtonActionPerformed
        // Passes this source's object name, so the metadata dialog edits this object's entries.
        showMetadata(SRC_OBJ, streamNum);
    }//GEN-LAST:event_metadataButtonActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel boardNumLabel;
    private javax.swing.JSpinner boardNumValue;
    private javax.swing.JLabel channelLabel;
    private javax.swing.JSpinner channelValue;
    private javax.swing.JButton metadataButton;
    private javax.swing.JLabel videoStandardLabel;
    private javax.swing.JComboBox<String> videoStandardValue;
    // End of variables declaration//GEN-END:variables
}
