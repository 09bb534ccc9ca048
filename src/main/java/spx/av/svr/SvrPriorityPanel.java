/*
 * Shows and edits two settings of the remote server: the priority scheme and the total maximum
 * bandwidth. Each user edit is written with remoteServer.setRemoteParameter and then read back, so
 * the controls show what the server holds after the write rather than what was typed. Enabling the
 * panel reloads both controls from the server. The scheme index is also handed to the MainPanel
 * when one is attached and after every read. The spinner works in Mb/s while the server parameter
 * is in bits per second, so values are scaled by a million each way.
 */
package spx.av.svr;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import spx.utils.ComponentPanel;

public class SvrPriorityPanel extends ComponentPanel
{
    private static final String SVR_OBJ = "Svr";
    private static final String PRIORITY_SCHEME_CMD = "PriorityScheme";
    private static final String TOTAL_MAX_BANDWIDTH_CMD = "TotalMaxBandwidth";

    /**
     * Receives the scheme index whenever it is read from the server. It is null until setMainPanel
     * is called, and the null checks below let the panel work without one.
     */
    private MainPanel mainPanel = null;

    public SvrPriorityPanel()
    {
        initComponents();

        // The spinner's NumberEditor formats through a DecimalFormat. Forcing at least three
        // fraction digits shows values to a thousandth of a Mb/s (1000 bits/s); for example,
        // 2500000 bits/s read from the server appears as 2.500.
        JSpinner.NumberEditor editor = (JSpinner.NumberEditor)maxBandwidthValue.getEditor();
        DecimalFormat format = editor.getFormat();
        format.setMinimumFractionDigits(3);
    }


    /**
     * Only the two value controls are switched, not the labels. On enable both are reloaded from
     * the server so the user never edits a stale value. Disabling makes no server call.
     */
    public void setEnabled(boolean enabled)
    {
        prioritySchemeValue.setEnabled(enabled);
        maxBandwidthValue.setEnabled(enabled);

        if (enabled)
        {
            syncPriorityScheme();
            syncTotalMaxBandwidth();
        }
    }


    /**
     * Passes the combo's current index to the new main panel straight away, so it does not wait
     * for the next sync. Before any sync that index is 0 (None), because DefaultComboBoxModel
     * selects its first item on creation.
     */
    public void setMainPanel(MainPanel mainPanel)
    {
        this.mainPanel = mainPanel;

        if (mainPanel != null)
        {
            mainPanel.setPriorityScheme(prioritySchemeValue.getSelectedIndex());
        }
    }

    /**
     * The server's number is used directly as the combo index: 0 None, 1 Sequential, 2
     * Proportional. JComboBox.setSelectedIndex accepts only -1 to 2 for these three items and
     * throws IllegalArgumentException otherwise. The same number is then forwarded to the main
     * panel.
     */
    private void syncPriorityScheme()
    {
        int priorityScheme = remoteServer.getRemoteParameterAsInt(SVR_OBJ, PRIORITY_SCHEME_CMD);
        prioritySchemeValue.setSelectedIndex(priorityScheme);

        if (mainPanel != null)
        {
            mainPanel.setPriorityScheme(priorityScheme);
        }
    }

    private void syncTotalMaxBandwidth()
    {
        long totalMaxBandwidth = remoteServer.getRemoteParameterAsLong(SVR_OBJ, TOTAL_MAX_BANDWIDTH_CMD);
        // Divides in floating point, so 2500000 becomes 2.5. If this differs from the spinner's
        // value, the change listener writes Math.round(2.5 * 1000000) = 2500000 back and reads it
        // again. That second read matches, so the exchange ends there.
        maxBandwidthValue.setValue(totalMaxBandwidth / 1000.0 / 1000.0);
    }

        
    /**
     * Builds a label and control on each of two rows. Both controls start disabled until
     * setEnabled(true) turns them on.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        prioritySchemeLabel = new JLabel();
        maxBandwidthLabel = new JLabel();
        prioritySchemeValue = new JComboBox<>();
        maxBandwidthValue = new JSpinner();

        setBorder(BorderFactory.createTitledBorder(null, "Priority", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11)));
        setFont(new Font("Segoe UI", Font.PLAIN, 11));
        setLayout(new GridBagLayout());

        prioritySchemeLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        prioritySchemeLabel.setText("Scheme:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Rows 7 and 8 matter only for their order. GridBagLayout gives empty rows no height, so
        // the scheme row sits directly above the bandwidth row.
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(prioritySchemeLabel, gridBagConstraints);

        maxBandwidthLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        maxBandwidthLabel.setText("Max (Mb/s)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        add(maxBandwidthLabel, gridBagConstraints);

        prioritySchemeValue.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        // Item order is the contract with the server, because the selected index, not the text, is
        // what gets sent and received.
        prioritySchemeValue.setModel(new DefaultComboBoxModel<>(new String[] {"None", "Sequential", "Proportional"}));
        prioritySchemeValue.setEnabled(false);
        prioritySchemeValue.setMaximumSize(new Dimension(80, 20));
        prioritySchemeValue.setMinimumSize(new Dimension(80, 20));
        prioritySchemeValue.setPreferredSize(new Dimension(80, 20));
        prioritySchemeValue.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                prioritySchemeValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(prioritySchemeValue, gridBagConstraints);

        maxBandwidthValue.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        // Starts at 0, with a floor of 0 and no upper bound. Each arrow step is 0.1 Mb/s, which is
        // 100000 bits/s after conversion.
        maxBandwidthValue.setModel(new SpinnerNumberModel(0.0, 0.0, null, 0.1));
        maxBandwidthValue.setEnabled(false);
        maxBandwidthValue.setMaximumSize(new Dimension(80, 20));
        maxBandwidthValue.setMinimumSize(new Dimension(80, 20));
        maxBandwidthValue.setPreferredSize(new Dimension(80, 20));
        maxBandwidthValue.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                maxBandwidthValueStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(maxBandwidthValue, gridBagConstraints);

    }//GEN-END:initComponents

        
    private void prioritySchemeValueActionPerformed(ActionEvent evt)//GEN-FIRST:event_prioritySchemeValueActionPerformed
    {//GEN-HEADEREND:event_prioritySchemeValueActionPerformed
        // The index goes out as the new scheme. The read-back then sets the combo and the main
        // panel from what the server holds after the write.
        remoteServer.setRemoteParameter(SVR_OBJ, PRIORITY_SCHEME_CMD, prioritySchemeValue.getSelectedIndex());
        syncPriorityScheme();
    }//GEN-LAST:event_prioritySchemeValueActionPerformed

        
    private void maxBandwidthValueStateChanged(ChangeEvent evt)//GEN-FIRST:event_maxBandwidthValueStateChanged
    {//GEN-HEADEREND:event_maxBandwidthValueStateChanged
        // Converts Mb/s to bits per second, rounded to the nearest bit, e.g. 2.5 becomes 2500000. The
        // read-back then shows the server's value. The spinner only fires a change when that value
        // differs from the current one.
        long bandwidth = Math.round((Double)maxBandwidthValue.getValue() * 1000.0 * 1000.0);
        remoteServer.setRemoteParameter(SVR_OBJ, TOTAL_MAX_BANDWIDTH_CMD, bandwidth);
        syncTotalMaxBandwidth();
    }//GEN-LAST:event_maxBandwidthValueStateChanged
    

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel maxBandwidthLabel;
    private JSpinner maxBandwidthValue;
    private JLabel prioritySchemeLabel;
    private JComboBox prioritySchemeValue;
    // End of variables declaration//GEN-END:variables
    
}
