/*
 * Turns heartbeats from the connected AV server into three coloured health patches, for license,
 * stream and processing, with tooltips that explain a red state. sync() installs the heartbeat
 * handler on the inherited remoteServer. Each matching heartbeat recolours every patch, green or
 * red, from bits in its health and sourceStatus fields. A license fault also triggers remote
 * parameter reads to pick a message. Disabling the panel greys all patches.
 */
package spx.av.svr;

import java.awt.Color;
import java.net.InetAddress;

import spx.net.RemoteServer;
import spx.sc.net.Heartbeat;
import spx.utils.ComponentPanel;

/**
 * Panel for showing the operational health of the server
 *
 */
public class SvrHealthPanel extends ComponentPanel {

    //Constants
    private static final String SVR_OBJ = "Svr";
    /**
     * Parameter names read from the "Svr" object, and only after a heartbeat has flagged a license
     * fault.
     */
    private static final String LICENSE_NUM_CMD = "LicenseNum";
    private static final String LICENSE_ERR_CMD = "LicenseErr";

    /**
     * Same grey (204, 204, 204) that initComponents gives the patches, so disabling restores the
     * start-up look.
     */
    private Color inactiveHealthColour = new Color(204, 204, 204);

    public SvrHealthPanel() {
        initComponents();
    }

    /**
     * Heartbeats from other servers, or from non-AV applications, leave the patches unchanged.
     */
    public void installHeartbeatHandler() {
        remoteServer.installHandlerHeartbeats(new RemoteServer.HeartbeatHandler() {
            @Override
            public void heartbeatFn(InetAddress address, int port, Heartbeat hb) {
                // Only heartbeats from the connected AV server
                if (remoteServer.isConnectedAddr(address, hb.listeningPort) && (hb.appId & 0x2000) > 0) {
                    // Bit 2 of health marks a license fault. Only then are LicenseNum and, if
                    // needed, LicenseErr read, so a healthy license costs no remote calls.
                    if ((hb.health & 2) > 0) {
                        licenseHealthPatch.setBackground(Color.red);
                        String errorString = null;
                        int licNum = remoteServer.getRemoteParameterAsInt(SVR_OBJ, LICENSE_NUM_CMD);
                        // Only the low 16 bits count. For example, 0x00010000 masks to 0 and gives
                        // "No license found", while 0x00010003 goes on to read LicenseErr.
                        if ((licNum & 0xffff) == 0) {
                            errorString = "No license found";
                        } else {
                            // Codes 0, 13 and 19 get their own message, and any other code gives
                            // "License invalid".
                            int licErr = remoteServer.getRemoteParameterAsInt(SVR_OBJ, LICENSE_ERR_CMD);
                            if (licErr == 0) {
                                errorString = "Insufficient license";
                            } else if (licErr == 13) {
                                errorString = "License expired";
                            } else if (licErr == 19) {
                                errorString = "Dongle removed";
                            } else {
                                errorString = "License invalid";
                            }
                        }
                        licenseHealthPatch.setToolTipText(errorString);
                    } else {
                        licenseHealthPatch.setBackground(Color.green);
                        licenseHealthPatch.setToolTipText(null);
                    }
                    // The mask 0x7000 covers three bits, and any of them turns the patch red.
                    // 0x1000 takes precedence over 0x2000 for the tooltip. With only 0x4000 set,
                    // the patch is red and the tooltip is null.
                    if ((hb.sourceStatus & 0x7000) > 0) {
                        sourceHealthPatch.setBackground(Color.red);
                        String errorString = null;
                        if ((hb.sourceStatus & 0x1000) > 0) {
                            errorString = "Source or encoder setup failed";
                        } else if ((hb.sourceStatus & 0x2000) > 0) {
                            errorString = "No source data";
                        }
                        sourceHealthPatch.setToolTipText(errorString);
                    } else {
                        sourceHealthPatch.setBackground(Color.green);
                        sourceHealthPatch.setToolTipText(null);
                    }
                    // Bit 4 of health alone decides the processing patch.
                    if ((hb.health & 4) > 0) {
                        procHealthPatch.setBackground(Color.red);
                        procHealthPatch.setToolTipText("Processing overload");
                    } else {
                        procHealthPatch.setBackground(Color.green);
                        procHealthPatch.setToolTipText(null);
                    }
                }
            }
        });
    }

    @Override
    protected void sync() {
        // Installs the handler once remoteServer is available.
        installHeartbeatHandler();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only disabling has an effect here, and it greys all three patches. Enabling changes
        // nothing, and the next matching heartbeat recolours them.
        if (!enabled) {
            licenseHealthPatch.setBackground(inactiveHealthColour);
            sourceHealthPatch.setBackground(inactiveHealthColour);
            procHealthPatch.setBackground(inactiveHealthColour);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        licenseHealthLabel = new javax.swing.JLabel();
        sourceHealthLabel = new javax.swing.JLabel();
        procHealthLabel = new javax.swing.JLabel();
        licenseHealthPatch = new javax.swing.JLabel();
        sourceHealthPatch = new javax.swing.JLabel();
        procHealthPatch = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Health", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)));
        setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        setLayout(new java.awt.GridBagLayout());

        licenseHealthLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        licenseHealthLabel.setText("License:");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(licenseHealthLabel, gridBagConstraints);

        sourceHealthLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        sourceHealthLabel.setText("Stream:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(sourceHealthLabel, gridBagConstraints);

        procHealthLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        procHealthLabel.setText("Processing:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        add(procHealthLabel, gridBagConstraints);

        // setOpaque(true) below is what makes this background colour visible on a JLabel. The same
        // holds for the other two patches.
        licenseHealthPatch.setBackground(new java.awt.Color(204, 204, 204));
        licenseHealthPatch.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        licenseHealthPatch.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        licenseHealthPatch.setMaximumSize(null);
        licenseHealthPatch.setMinimumSize(new java.awt.Dimension(50, 15));
        licenseHealthPatch.setOpaque(true);
        licenseHealthPatch.setPreferredSize(new java.awt.Dimension(50, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        add(licenseHealthPatch, gridBagConstraints);

        sourceHealthPatch.setBackground(new java.awt.Color(204, 204, 204));
        sourceHealthPatch.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        sourceHealthPatch.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        sourceHealthPatch.setMaximumSize(null);
        sourceHealthPatch.setMinimumSize(new java.awt.Dimension(50, 15));
        sourceHealthPatch.setOpaque(true);
        sourceHealthPatch.setPreferredSize(new java.awt.Dimension(50, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        add(sourceHealthPatch, gridBagConstraints);

        procHealthPatch.setBackground(new java.awt.Color(204, 204, 204));
        procHealthPatch.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        procHealthPatch.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        procHealthPatch.setMaximumSize(null);
        procHealthPatch.setMinimumSize(new java.awt.Dimension(50, 15));
        procHealthPatch.setOpaque(true);
        procHealthPatch.setPreferredSize(new java.awt.Dimension(50, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        add(procHealthPatch, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel licenseHealthLabel;
    private javax.swing.JLabel licenseHealthPatch;
    private javax.swing.JLabel procHealthLabel;
    private javax.swing.JLabel procHealthPatch;
    private javax.swing.JLabel sourceHealthLabel;
    private javax.swing.JLabel sourceHealthPatch;
    // End of variables declaration//GEN-END:variables
}
