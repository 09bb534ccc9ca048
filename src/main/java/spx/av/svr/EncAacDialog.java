package spx.av.svr;

/**
 * Dialog for one stream's AAC encoder. It reads and writes the bitrate on the remote player and
 * opens a metadata dialog for the same encoder object.
 */
public class EncAacDialog extends ComponentDialog {
    private static final String ENC_NAME = "EncAac";
    private static final String BITRATE_CMD = "Bitrate";

    // Variables connected to the player's encoder.
    private String ENC_OBJ = null;
    private int streamNum = 0;

    // Variables declaration - do not modify
    private javax.swing.JLabel bitrateLabel;
    private javax.swing.JSpinner bitrateValue;
    private javax.swing.JButton metadataButton;
    // End of variables declaration

    /** 
     * Creates new form EncAacDialog 
     * @param parent
     * @param modal 
     */
    public EncAacDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        showMbps(bitrateValue);
        pack();
        setSize(getSize());
    }

    @Override
    public void setStreamName(String streamName) {
        setTitles(String.format("%s AAC Encoder", streamName));
    }

    @Override
    protected void setStreamNumber(int streamNum) {
        this.streamNum = streamNum;
        // Stream 2 gives "EncAac-2".
        ENC_OBJ = String.format("%s-%d", ENC_NAME, streamNum);
    }
    
    @Override
    protected void sync() {
        syncMbps(bitrateValue, ENC_OBJ, BITRATE_CMD);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        bitrateLabel = new javax.swing.JLabel();
        bitrateValue = new javax.swing.JSpinner();
        metadataButton = new javax.swing.JButton();

        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        bitrateLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        bitrateLabel.setText("Bitrate (Mb/s):");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(bitrateLabel, gridBagConstraints);

        bitrateValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Steps of 0.032 Mb/s, the spacing of the usual AAC rates 96, 128, 160 and 192 kb/s.
        bitrateValue.setModel(new javax.swing.SpinnerNumberModel(0.128d, 0.0d, null, 0.032d));
        bitrateValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                setMbps(bitrateValue, ENC_OBJ, BITRATE_CMD);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(bitrateValue, gridBagConstraints);

        metadataButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        metadataButton.setText("Metadata...");
        metadataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showMetadata(ENC_OBJ, streamNum);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        getContentPane().add(metadataButton, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents
}
