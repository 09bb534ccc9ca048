/*
 * Edits one Matrox encoder on a remote server through a small Swing dialog: board number, bitrate
 * and output format. Each control's handler writes its new value with
 * remoteServer.setRemoteParameter and then re-reads that same parameter, so the control ends up
 * showing the value read back from the server. sync reads all three settings at once, and
 * setStreamNumber must run before it or any handler, because it builds the object name that every
 * remote call uses. The output format read from the server decides whether the bitrate spinner can
 * be edited, and a button opens a metadata dialog that is built on first use.
 */
package spx.av.svr;

import java.awt.Frame;
import java.text.DecimalFormat;

import javax.swing.JSpinner;

import spx.av.Format;

public class EncMatroxDialog extends ComponentDialog
{
    /**
     * Parameter names sent together with ENC_OBJ to read or write one encoder setting.
     */
    private static final String BOARD_NUM_CMD = "BoardNum";
    private static final String BITRATE_CMD = "Bitrate";
    private static final String OUTPUT_FORMAT_CMD = "OutputFormat";
    /**
     * Prefix of the remote object name; setStreamNumber appends the stream number to it.
     */
    private static final String ENC_NAME = "EncMatrox";
    /**
     * Remote object name for this dialog's encoder, such as EncMatrox-2 for stream 2; it stays
     * null until setStreamNumber runs.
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
    /** True while syncOutputFormat selects the server's format, so the handler sends nothing. */
    private boolean updatingGui = false;

    public EncMatroxDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        
        // Must run first, because the spinner editor adjusted next is created inside
        // initComponents.
        initComponents();
        
        // Customise the "Bitrate" spinner.
        JSpinner.NumberEditor editor = (JSpinner.NumberEditor)bitrateValue.getEditor();
        DecimalFormat format = editor.getFormat();
        // Changes the editor's own formatter, so the bitrate shows at least three decimals, for
        // example 2.5 Mb/s as 2.500, a resolution of 1000 b/s.
        format.setMinimumFractionDigits(3);  
        
        // Make this window's size the same as its preferred size.
        pack();
        setSize(this.getSize());
    }
    
    @Override
    public void setStreamName(String streamName)
    {
        // Stored so a metadata dialog built later gets a matching title; a metadata dialog that
        // already exists is retitled here.
        this.streamName = streamName;
        setTitle(String.format("%s Matrox Encoder", streamName));
        if(metaDialog != null)
            metaDialog.setTitle(String.format("%s Matrox Encoder Metadata", streamName));
    }
    
    @Override
    protected void sync()
    {
        // Each call reads one parameter from the server and writes it into its control; the format
        // read also decides whether bitrate can be edited.
        syncBoardNum();
        syncBitrate();
        syncOutputFormat();
    }
    
    @Override
    protected void setStreamNumber(int streamNum)
    {
        this.streamNum = streamNum;
        // Stream 2 gives EncMatrox-2; sync, every handler and the metadata dialog use this name,
        // so it must be set before any of them run.
        ENC_OBJ = String.format("%s-%d", ENC_NAME, streamNum);
    }
    
    private void syncBoardNum()
    {
        // Setting the spinner fires boardNumValueStateChanged only when the value differs from the
        // one shown, which writes it back and reads it again; once the value read equals the one
        // shown, no further event fires.
        int boardNum = remoteServer.getRemoteParameterAsInt(ENC_OBJ, BOARD_NUM_CMD);
        boardNumValue.setValue(Integer.valueOf(boardNum));
    }
    
    private void syncBitrate()
    {
        long bitrate = remoteServer.getRemoteParameterAsLong(ENC_OBJ, BITRATE_CMD);
        // Converts bits per second to Mb/s, so 2500000 shows as 2.5; as with the board number, a
        // changed value fires the spinner's listener.
        bitrateValue.setValue(Double.valueOf(bitrate / 1000.0 / 1000.0));
    }

    private void syncOutputFormat()
    {
        int outputFormat = remoteServer.getRemoteParameterAsInt(ENC_OBJ, OUTPUT_FORMAT_CMD);
        
        // Code 3 selects index 0 and code 4 selects index 1. This must stay the inverse of
        // outputFormatValueActionPerformed. Any other code shows index 0, but the bitrate spinner
        // is still disabled below, and the server keeps its code.
        int index = 0;
        switch(outputFormat)
        {
            case Format.JPEG2000_LOSSY:
                index = 0;
                break;
            case Format.JPEG2000_LOSSLESS:
                index = 1;
                break;
        }
        // setSelectedIndex fires an ActionEvent even for a change made in code, so the flag stops
        // the handler from sending index 0's code back when the server holds some other code.
        updatingGui = true;
        outputFormatValue.setSelectedIndex(index);
        updatingGui = false;
        
        if(outputFormat == Format.JPEG2000_LOSSY)
        {
            // Cannot change Bitrate unless Lossy JPEG2k is specified.
            bitrateValue.setEnabled(true);
        }
        else
        {
            bitrateValue.setEnabled(false);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        boardNumLabel = new javax.swing.JLabel();
        boardNumValue = new javax.swing.JSpinner();
        bitrateLabel = new javax.swing.JLabel();
        bitrateValue = new javax.swing.JSpinner();
        outputFormatLabel = new javax.swing.JLabel();
        outputFormatValue = new javax.swing.JComboBox<>();
        metadataButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // Column 0 holds the labels and column 1 the controls, one row per setting, with the
        // metadata button on the last row.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        boardNumLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        boardNumLabel.setText("Board Number:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(boardNumLabel, gridBagConstraints);

        boardNumValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Board numbers start at 0 and step by 1, with no upper bound.
        boardNumValue.setModel(new javax.swing.SpinnerNumberModel(0, 0, null, 1));
        // Set before the change listener is attached, so this starting value sends nothing to the
        // server.
        boardNumValue.setValue(10);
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

        bitrateLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        bitrateLabel.setText("Bitrate (Mb/s):");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(bitrateLabel, gridBagConstraints);

        bitrateValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Bitrate in Mb/s: minimum 0, no maximum, and arrow steps of 0.1 Mb/s, which is 100000
        // b/s.
        bitrateValue.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, null, 0.1d));
        // Also set before its listener exists; sync later replaces it with the server's value.
        bitrateValue.setValue(10);
        bitrateValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                bitrateValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(bitrateValue, gridBagConstraints);

        outputFormatLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        outputFormatLabel.setText("Output Format:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(outputFormatLabel, gridBagConstraints);

        outputFormatValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Item order must match the index mapping in syncOutputFormat and
        // outputFormatValueActionPerformed, where 0 is lossy and 1 is lossless.
        outputFormatValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Lossy JPEG2000", "Lossless JPEG2000" }));
        outputFormatValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                outputFormatValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(outputFormatValue, gridBagConstraints);

        metadataButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        metadataButton.setText("Metadata...");
        metadataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                metadataButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // Spans both columns and, with no fill, sits centred under the rows above.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        getContentPane().add(metadataButton, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void bitrateValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_bitrateValueStateChanged
        // Converts Mb/s back to bits per second, so 2.5 becomes 2500000, to the nearest bit.
        double bitrate = ((Double)(bitrateValue.getValue())).doubleValue() * 1000.0 * 1000.0;
        // Math.round yields a long, so the server receives whole bits per second; syncBitrate then
        // re-reads the value, so the spinner shows the server's value rather than the typed one.
        remoteServer.setRemoteParameter(ENC_OBJ, BITRATE_CMD, Math.round(bitrate));
        syncBitrate();
    }//GEN-LAST:event_bitrateValueStateChanged

    private void boardNumValueStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_boardNumValueStateChanged
        // Sends the spinner's Integer as an int, then re-reads it so the spinner shows the
        // server's value.
        remoteServer.setRemoteParameter(ENC_OBJ, BOARD_NUM_CMD, ((Integer)(boardNumValue.getValue())).intValue());
        syncBoardNum();
    }//GEN-LAST:event_boardNumValueStateChanged

    private void outputFormatValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_outputFormatValueActionPerformed
        // Skips events raised by syncOutputFormat's own selection change.
        if (updatingGui)
            return;
        // Stays 0 when no item is selected (index -1), so 0 is sent in that case.
        int outputFormat = 0;
        
        switch(outputFormatValue.getSelectedIndex())
        {
            case 0:
                outputFormat = Format.JPEG2000_LOSSY;
                break;
            case 1:
                outputFormat = Format.JPEG2000_LOSSLESS;
                break;
        }
    
        // syncOutputFormat then re-reads the code, reselects it under the guard flag and enables
        // or disables the bitrate spinner.
        remoteServer.setRemoteParameter(ENC_OBJ, OUTPUT_FORMAT_CMD, outputFormat);
        syncOutputFormat();
    }//GEN-LAST:event_outputFormatValueActionPerformed

    private void metadataButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_metadataButtonActionPerformed
        // Allocate the metadata dialog if needed.
        if(metaDialog == null)
        {
            // Built on the first click and kept in metaDialog; it receives ENC_OBJ and streamNum
            // only here, so setStreamNumber must have run before the first click.
            metaDialog = new MetadataDialog((Frame)getParent(), false);
            metaDialog.setObject(ENC_OBJ);
            metaDialog.setup(remoteServer, streamNum);
            metaDialog.setTitle(String.format("%s Matrox Encoder Metadata", streamName));
        }
        // Refreshed on every click, not only the first, so reopening the dialog shows current
        // metadata.
        metaDialog.syncMetadata();
        metaDialog.setLocationRelativeTo(getParent());
        metaDialog.setVisible(true);
    }//GEN-LAST:event_metadataButtonActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel bitrateLabel;
    /**
     * Holds Mb/s; the handler casts its value to Double.
     */
    private javax.swing.JSpinner bitrateValue;
    private javax.swing.JLabel boardNumLabel;
    private javax.swing.JSpinner boardNumValue;
    private javax.swing.JButton metadataButton;
    private javax.swing.JLabel outputFormatLabel;
    /**
     * Index 0 is lossy JPEG2000 and index 1 is lossless JPEG2000.
     */
    private javax.swing.JComboBox outputFormatValue;
    // End of variables declaration//GEN-END:variables
}
