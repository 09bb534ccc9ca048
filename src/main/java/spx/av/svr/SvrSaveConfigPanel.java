/*
 * Asks the remote server to save its configuration under the file name typed in the panel, and
 * reports the result through the MainPanel. connect and disconnect switch the field and the button
 * on and off; both start disabled. setMainPanel must have been given a non-null panel before the
 * button is pressed, because the result message is sent to it. On success the message shows the
 * path the server reports. On failure it shows the name that was typed.
 */
package spx.av.svr;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import spx.utils.ComponentPanel;

public class SvrSaveConfigPanel extends ComponentPanel
{
    private static final String SVR_OBJ = "Svr";
    private static final String SAVE_CONFIG_CMD = "SaveConfig";
    private static final String CONFIG_PATH_CMD = "ConfigPath";
    /**
     * Target for result messages. It is set by setMainPanel and used without a null check when
     * Save Config is pressed.
     */
    private MainPanel mainPanel = null;

    public SvrSaveConfigPanel()
    {
        initComponents();
    }

    public void setMainPanel(MainPanel mainPanel)
    {
        this.mainPanel = mainPanel;
    }

    public void connect()
    {
        // Only enables the controls. The field keeps whatever name was typed before a disconnect.
        saveConfigButton.setEnabled(true);
        filenameValue.setEnabled(true);
    }

    public void disconnect()
    {
        saveConfigButton.setEnabled(false);
        filenameValue.setEnabled(false);
    }
        

    private void initComponents()//GEN-BEGIN:initComponents
    {
        filenameValue = new JTextField();
        saveConfigButton = new JButton();

        setBorder(BorderFactory.createTitledBorder(null, "Configuration", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11)));
        setFont(new Font("Segoe UI", Font.PLAIN, 11));
        setLayout(new GridBagLayout());

        filenameValue.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        // Default name offered; the user may edit it before saving.
        filenameValue.setText("SPxAVServer.cpa");
        filenameValue.setEnabled(false);
        filenameValue.setMaximumSize(new Dimension(140, 20));
        filenameValue.setMinimumSize(new Dimension(140, 20));
        filenameValue.setPreferredSize(new Dimension(140, 20));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        add(filenameValue, gridBagConstraints);

        saveConfigButton.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        saveConfigButton.setText("Save Config");
        saveConfigButton.setEnabled(false);
        saveConfigButton.setMargin(new Insets(2, 8, 2, 8));
        saveConfigButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                saveConfigButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        add(saveConfigButton, gridBagConstraints);

    }//GEN-END:initComponents


    private void saveConfigButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_saveConfigButtonActionPerformed
    {//GEN-HEADEREND:event_saveConfigButtonActionPerformed
        // The boolean from setRemoteParameter decides the message. On success the server is asked
        // for its ConfigPath value, which may differ from the bare name typed. On failure the
        // typed name is echoed back.
        boolean success = remoteServer.setRemoteParameter(SVR_OBJ, SAVE_CONFIG_CMD, filenameValue.getText());
        if (success)
        {
            String path = remoteServer.getRemoteParameterAsString(SVR_OBJ, CONFIG_PATH_CMD);
            mainPanel.outputMessage(String.format("Configuration saved to: %s", path));
        }
        else
        {
            mainPanel.outputMessage(String.format("Failed to save configuration to: %s", filenameValue.getText()));
        }
    }//GEN-LAST:event_saveConfigButtonActionPerformed
    

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTextField filenameValue;
    private JButton saveConfigButton;
    // End of variables declaration//GEN-END:variables
}
