/*
 * Lets the user turn the server's multi-file replay source on or off, and opens one shared
 * SrcFileDialog to configure it. Enabling the panel asks the server how many encoded streams it
 * has. The controls are offered, and the checkbox read from the server, only when that count is
 * above zero. Disabling greys the controls out and hides the dialog. Each checkbox click writes
 * the new state and reads it back. The checkbox is refreshed only on enable and after a click, not
 * on a timer.
 */
package spx.av.svr;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.border.TitledBorder;

import spx.utils.ComponentPanel;

public class SvrReplayPanel extends ComponentPanel
{
    private static final String SVR_OBJ = "Svr";
    private static final String MULTI_FILE_SRC_ACTIVE_CMD = "MultiFileSrcActive";
    private static final String NUM_STREAM_ENC_CMD = "NumStreamEnc";
    /**
     * Created on the first Configure click and reused after that; null until then.
     */
    private SrcFileDialog multiFileDialog = null;

    public SvrReplayPanel()
    {
        initComponents();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        if (enabled)
        {
            // The count is asked again on each enable. With no encoded streams, both controls stay
            // off and the checkbox is not synced.
            int numStream = remoteServer.getRemoteParameterAsInt(SVR_OBJ, NUM_STREAM_ENC_CMD);
            if (numStream > 0)
            {
                syncMultiReplayEnabled();
                multiReplayCheckBox.setEnabled(true);
                multiReplayConfigButton.setEnabled(true);
            }
            else
            {
                multiReplayCheckBox.setEnabled(false);
                multiReplayConfigButton.setEnabled(false);
            }
        }
        else
        {
            multiReplayCheckBox.setEnabled(false);
            multiReplayConfigButton.setEnabled(false);

            if (multiFileDialog != null)
            {
                multiFileDialog.setVisible(false);
            }
        }
    }
    
    /**
     * Mirrors the server's multi-file source flag in the checkbox. It is called on enable and
     * after each click; nothing else refreshes it.
     */
    private void syncMultiReplayEnabled()
    {
        boolean enabled = remoteServer.getRemoteParameterAsBoolean(SVR_OBJ, MULTI_FILE_SRC_ACTIVE_CMD);
        multiReplayCheckBox.setSelected(enabled);
    }


    private void initComponents()//GEN-BEGIN:initComponents
    {
        multiReplayCheckBox = new JCheckBox();
        multiReplayConfigButton = new JButton();

        setBorder(BorderFactory.createTitledBorder(null, "Replay Multiple", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11)));
        setFont(new Font("Segoe UI", Font.PLAIN, 11));
        setLayout(new GridBagLayout());

        multiReplayCheckBox.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        multiReplayCheckBox.setText("Enable");
        // Both controls start disabled until setEnabled(true) finds at least one stream.
        multiReplayCheckBox.setEnabled(false);
        multiReplayCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                multiReplayCheckBoxActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(multiReplayCheckBox, gridBagConstraints);

        multiReplayConfigButton.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        multiReplayConfigButton.setText("Configure...");
        multiReplayConfigButton.setEnabled(false);
        multiReplayConfigButton.setMargin(new Insets(2, 2, 2, 2));
        multiReplayConfigButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                multiReplayConfigButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(multiReplayConfigButton, gridBagConstraints);

    }//GEN-END:initComponents


    private void multiReplayCheckBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_multiReplayCheckBoxActionPerformed
    {//GEN-HEADEREND:event_multiReplayCheckBoxActionPerformed
        // The write is followed by a read-back, so the checkbox ends up showing the server's value
        // rather than the click itself.
        remoteServer.setRemoteParameter(SVR_OBJ, MULTI_FILE_SRC_ACTIVE_CMD, multiReplayCheckBox.isSelected());
        syncMultiReplayEnabled();
    }//GEN-LAST:event_multiReplayCheckBoxActionPerformed

    private void multiReplayConfigButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_multiReplayConfigButtonActionPerformed
    {//GEN-HEADEREND:event_multiReplayConfigButtonActionPerformed
        // One dialog per panel. Later clicks reuse it, showing it again, synced, if it is hidden.
        if (multiFileDialog != null)
        {
            if (multiFileDialog.isVisible())
            {
                multiFileDialog.setFocusableWindowState(true);
                multiFileDialog.toFront();
            }
            else
            {
                // Shown again, it reads what the server holds now.
                multiFileDialog.sync();
                multiFileDialog.setVisible(true);
            }
            return;
        }

        // getTopLevelAncestor is cast to Frame. When the button is clicked, the panel must
        // therefore be in a Frame or in no window, because any other window type makes the cast
        // throw ClassCastException.
        multiFileDialog = new SrcFileDialog((Frame)getTopLevelAncestor(), false);
        multiFileDialog.setup(remoteServer, -1);
        multiFileDialog.setStreamName("");
        multiFileDialog.setLocationRelativeTo(getTopLevelAncestor());
        // The first showing follows setup directly, with no sync call. Later showings of a hidden
        // dialog sync first.
        multiFileDialog.setVisible(true);
    }//GEN-LAST:event_multiReplayConfigButtonActionPerformed
    

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox multiReplayCheckBox;
    private JButton multiReplayConfigButton;
    // End of variables declaration//GEN-END:variables
    
}
