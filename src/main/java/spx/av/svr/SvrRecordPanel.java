/*
 * Controls recording of all streams on the remote server. A checkbox turns recording on and off, a
 * button opens one shared RecordDialog, and a read-only field shows the current recording file
 * name. The controls become usable only when the panel is enabled and the server reports at least
 * one encoded stream. A task scheduled in the constructor ticks once a second and re-reads the
 * file name and on/off state. It does so on every tenth tick, and on every tick after the user
 * turns recording on until a file name appears. Until setEnabled(true) stores a stream count above
 * zero, the task reads nothing.
 */
package spx.av.svr;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import spx.utils.ComponentPanel;
import spx.utils.StringUtils;

public class SvrRecordPanel extends ComponentPanel
{
    static final String SVR_OBJ = "Svr";
    private static final String NUM_STREAM_ENC_CMD = "NumStreamEnc";
    private static final String RECORD_OBJ = "ProMultiRecord";
    private static final String FILENAME_CMD = "Filename";
    private static final String ENABLED_CMD = "Enabled";
    /**
     * Created on the first Configure click and reused after that; null until then.
     */
    private RecordDialog recordDialog = null;
    /**
     * Last recording state read from the server by syncRecordEnabled.
     */
    private boolean enabled = false;
    /**
     * Set when the user ticks Enable. It makes the poll sync every second until syncPath finds a
     * non-empty file name, and is then cleared.
     */
    private boolean justEnabled = false;
    /**
     * Counts poll ticks, one per second. Ticks 0, 10, 20 and so on trigger the routine sync.
     */
    private int counter = 0;
    /**
     * Encoded stream count read by the last setEnabled(true). While it is 0 the poll skips all
     * server reads.
     */
    private int numStream = 0;

    public SvrRecordPanel()
    {
        initComponents();

        // Display only: the field is not editable, and a null background makes Swing use the
        // parent's colour, so it reads like a label.
        pathValue.setEditable(false);
        pathValue.setBackground(null);

        // First runs one second after construction and then once a second. The counter advances on
        // every tick, even while the panel is disabled, so the ten-second rhythm never pauses.
        schedule(new Runnable()
        {
            public void run()
            {
                if ((isEnabled()) && (numStream > 0))
                {
                    // Sync the path field only every second if just enabled, otherwise every 10s
                    if ((justEnabled) || (counter % 10 == 0))
                    {
                        // True means a file name was found, which ends the fast polling. A "---"
                        // result keeps the polling going every second.
                        if (syncPath())
                        {
                            justEnabled = false;
                        }
                        syncRecordEnabled();
                    }
                }
                counter++;
            }
        }, 1, 1, TimeUnit.SECONDS, true);
    }

    public void disconnect()
    {
        // Disabling first hides the dialog, and then it is closed.
        setEnabled(false);

        if (recordDialog != null)
        {
            recordDialog.setVisible(false);
            recordDialog.close();
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // isEnabled() then follows, and the poll reads from the server only while enabled.
        super.setEnabled(enabled);
        // Every branch below sets these two controls again. They end up enabled only when the
        // server reports streams.
        recordAllCheckBox.setEnabled(enabled);
        recordAllConfigButton.setEnabled(enabled);

        if (enabled)
        {
            // Read once per enable. The poll relies on this stored count and does not ask again.
            numStream = remoteServer.getRemoteParameterAsInt(SVR_OBJ, NUM_STREAM_ENC_CMD);
            if (numStream > 0)
            {
                // Syncing here makes the panel current at once, without waiting up to ten seconds
                // for the poll.
                syncRecordEnabled();
                syncPath();
                recordAllCheckBox.setEnabled(true);
                recordAllConfigButton.setEnabled(true);
            }
            else
            {
                recordAllCheckBox.setEnabled(false);
                recordAllConfigButton.setEnabled(false);
            }
        }
        else
        {
            recordAllCheckBox.setEnabled(false);
            recordAllConfigButton.setEnabled(false);

            if (recordDialog != null)
            {
                recordDialog.setVisible(false);
            }
        }
    }
    
    private void syncRecordEnabled()
    {
        enabled = remoteServer.getRemoteParameterAsBoolean(RECORD_OBJ, ENABLED_CMD);
        recordAllCheckBox.setSelected(enabled);
    }

    /**
     * Reads the recording file name and shortens it with StringUtils.compactString to fit the
     * field's current pixel width, cutting at the end with an ellipsis. It returns true only for a
     * non-empty name. A null or empty name shows "---" and returns false.
     */
    private boolean syncPath()
    {
        String path = remoteServer.getRemoteParameterAsString(RECORD_OBJ, FILENAME_CMD);
        if ((path != null) && (path.length() != 0))
        {
            FontMetrics fm = pathValue.getFontMetrics(pathValue.getFont());
            String compactPath = StringUtils.compactString(path, fm, pathValue.getWidth(), StringUtils.Ellipsis.END);    
            pathValue.setText(compactPath);
            return true;
        }
        pathValue.setText("---");
        return false;
    }


    private void initComponents()//GEN-BEGIN:initComponents
    {
        recordAllCheckBox = new JCheckBox();
        recordAllConfigButton = new JButton();
        pathValue = new JTextField();

        setBorder(BorderFactory.createTitledBorder(null, "Record All", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11)));
        setFont(new Font("Segoe UI", Font.PLAIN, 11));
        setLayout(new GridBagLayout());

        recordAllCheckBox.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        recordAllCheckBox.setText("Enable");
        recordAllCheckBox.setEnabled(false);
        recordAllCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                recordAllCheckBoxActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(recordAllCheckBox, gridBagConstraints);

        recordAllConfigButton.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        recordAllConfigButton.setText("Configure...");
        recordAllConfigButton.setEnabled(false);
        recordAllConfigButton.setMargin(new Insets(2, 2, 2, 2));
        recordAllConfigButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                recordAllConfigButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(recordAllConfigButton, gridBagConstraints);

        // Placeholder shown until a file name is read. If the field is ever disabled, the text is
        // drawn in black.
        pathValue.setText("---");
        pathValue.setBorder(null);
        pathValue.setDisabledTextColor(new Color(0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Spans both columns, under the checkbox and the button.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        add(pathValue, gridBagConstraints);

    }//GEN-END:initComponents


    private void recordAllCheckBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_recordAllCheckBoxActionPerformed
    {//GEN-HEADEREND:event_recordAllCheckBoxActionPerformed
        // Ticking starts the fast path polling. Unticking clears the path at once instead of
        // waiting for the next routine sync. Afterwards the checkbox is reset from the server's
        // reported state, so it reverts if the server's state did not change.
        boolean recEnabled = recordAllCheckBox.isSelected();

        if (recEnabled)
        {
            justEnabled = true;
        }
        else
        {
            pathValue.setText("---");
        }

        remoteServer.setRemoteParameter(RECORD_OBJ, ENABLED_CMD, recEnabled);
        syncRecordEnabled();
    }//GEN-LAST:event_recordAllCheckBoxActionPerformed

    private void recordAllConfigButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_recordAllConfigButtonActionPerformed
    {//GEN-HEADEREND:event_recordAllConfigButtonActionPerformed
        // One dialog per panel. Later clicks reuse it, showing it again, synced, if it is hidden.
        if (recordDialog != null)
        {
            if (recordDialog.isVisible())
            {
                recordDialog.setFocusableWindowState(true);
                recordDialog.toFront();
            }
            else
            {
                // Shown again, it reads what the server holds now.
                recordDialog.sync();
                recordDialog.setVisible(true);
            }
            return;
        }

        // getTopLevelAncestor is cast to Frame. The panel must therefore be inside a Frame, or in
        // no window at all (giving null), when the button is clicked. Any other window type makes
        // the cast throw ClassCastException.
        recordDialog = new RecordDialog((Frame)getTopLevelAncestor(), false);
        recordDialog.setup(remoteServer, -1);
        recordDialog.setStreamName("");
        recordDialog.setLocationRelativeTo(getTopLevelAncestor());
        // Synced before the first showing, so the dialog opens with the server's current values.
        recordDialog.sync();
        recordDialog.setVisible(true);
    }//GEN-LAST:event_recordAllConfigButtonActionPerformed
    

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox recordAllCheckBox;
    private JButton recordAllConfigButton;
    private JTextField pathValue;
	// End of variables declaration//GEN-END:variables
    
}
