/*
 * Shows one stream's recording state on a remote server: a checkbox that turns recording on or
 * off, the current output filename, and a button that opens a RecordDialog for more settings.
 * setStreamNumber builds the ProRecord object name, and sync reads both the enabled flag and the
 * filename. A periodic task set up in the constructor keeps the display current. It polls on every
 * tick right after recording is switched on and on every tenth tick otherwise. The dialog is
 * created on first use and reused afterwards; disconnect closes it and stops the task.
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
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import spx.utils.StringUtils;

public class RecordPanel extends StreamComponentPanel {

	// The record object name
	private static final String RECORD_NAME = "ProRecord";

	// The command names
	private static final String ENABLED_CMD = "Enabled";
	private static final String FILENAME_CMD = "Filename";

	// The record configuration dialog
	private RecordDialog dialog = null;

	// The stream number, e.g. 1
	private int streamNum = 0;

	// The stream + number, e.g. ProRecord-1
	private String RECORD_OBJ = null;

	// The stream name
	private String streamName = "";

	// Recording on / off
	private boolean enabled = false;

	// Just enabled
	private boolean justEnabled = false;

	// Loop counter
	private int counter = 0;

	/**
	 * Creates new form RecordPanel
	 */
	public RecordPanel() {
		initComponents();
		pathValue.setEditable(false);
		// The path field is display-only; a null background makes it take its parent's background.
		pathValue.setBackground(null);
		schedule(new Runnable() {
			@Override
			public void run() {
				// isEnabled is the component's own Swing enabled state, not the recording flag.
				// Example: with justEnabled false the body runs at counter 0, 10, 20 and so on.
				// With justEnabled true it runs on every tick until syncPath finds a non-empty
				// filename, which clears the flag.
				if (isEnabled() && (justEnabled || counter % 10 == 0)) {
					if (syncPath()) {
						justEnabled = false;
					}
					// The checkbox is refreshed on the same ticks, so a change made outside this
					// panel reaches it.
					syncEnabled();
				}
				++counter;
			}
		}, 1, 1, TimeUnit.SECONDS, true);
	}

	public void disconnect() {
		// Hides and closes the dialog if one was ever created, then cancels every task this panel
		// scheduled, including the polling task.
		if (dialog != null) {
			dialog.setVisible(false);
			dialog.close();
		}
		unscheduleAll();
	}

	public void setStreamName(String streamName) {
		this.streamName = streamName;
		// Passes the new name on to an existing dialog. A dialog created later gets the name from
		// the config button handler.
		if (dialog != null) {
			dialog.setStreamName(streamName);
		}
	}

	@Override
	protected void setStreamNumber(int streamNum) {
		// For example, 2 gives "ProRecord-2". The number is also kept so it can be handed to the
		// dialog.
		RECORD_OBJ = String.format("%s-%d", RECORD_NAME, streamNum);
		this.streamNum = streamNum;
	}

	@Override
	protected void sync() {
		syncEnabled();
		syncPath();
	}

	private void syncEnabled() {
		enabled = remoteServer.getRemoteParameterAsBoolean(RECORD_OBJ, ENABLED_CMD);
		recordEnableCheckBox.setSelected(enabled);
	}

	private boolean syncPath() {
		String path = remoteServer.getRemoteParameterAsString(RECORD_OBJ, FILENAME_CMD);
		// A null or empty filename shows "---" and returns false. This leaves justEnabled set, so
		// the timer keeps polling every second.
		if (path == null || path.length() == 0) {
			pathValue.setText("---");
			return false;
		} else {
			// Fits the path to the field's current pixel width using its font metrics, shortening
			// it at the end via StringUtils.compactString.
			FontMetrics fm = pathValue.getFontMetrics(pathValue.getFont());
			String compactPath = StringUtils.compactString(path, fm, pathValue.getWidth(), StringUtils.Ellipsis.END);
			pathValue.setText(compactPath);
			return true;
		}
	}

	/**
	 * This method is called from within the constructor to initialise the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		recordEnableCheckBox = new JCheckBox();
		recordConfigButton = new JButton();
		pathValue = new JTextField();
		dummyPanel = new JPanel();

		setBorder(BorderFactory.createTitledBorder(null, "Record", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11))); // NOI18N
		setLayout(new GridBagLayout());

		recordEnableCheckBox.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		recordEnableCheckBox.setText("Enable");
		recordEnableCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				recordEnableCheckBoxActionPerformed(evt);
			}
		});
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(recordEnableCheckBox, gridBagConstraints);

		recordConfigButton.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		recordConfigButton.setText("Configure...");
		recordConfigButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				recordConfigButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 5, 5);
		add(recordConfigButton, gridBagConstraints);

		pathValue.setText("---");
		pathValue.setBorder(null);
		pathValue.setDisabledTextColor(new Color(0, 0, 0));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		add(pathValue, gridBagConstraints);

		GroupLayout dummyPanelLayout = new GroupLayout(dummyPanel);
		dummyPanel.setLayout(dummyPanelLayout);
		dummyPanelLayout.setHorizontalGroup(
			dummyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 388, Short.MAX_VALUE)
		);
		dummyPanelLayout.setVerticalGroup(
			dummyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 225, Short.MAX_VALUE)
		);
		// Placed in a far-down row with full weights and fill, the empty panel takes all leftover
		// space, so the checkbox, button and path stay at the top.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 511;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(dummyPanel, gridBagConstraints);
	}// </editor-fold>//GEN-END:initComponents

	private void recordConfigButtonActionPerformed(ActionEvent evt) {
		// The dialog is built once and reused: a visible one is brought to the front, and a hidden
		// one is shown again.
		if (dialog != null) {
			if (dialog.isVisible()) {
				dialog.setFocusableWindowState(true);
				dialog.toFront();
			} else {
				dialog.setVisible(true);
			}
			return;
		}
		// The top-level ancestor must be a Frame or this cast fails. The dialog gets the server
		// and stream number before its name, is positioned, and is synced before it is shown.
		dialog = new RecordDialog((Frame) this.getTopLevelAncestor(), false);
		dialog.setup(remoteServer, streamNum);
		dialog.setStreamName(streamName);
		dialog.setLocationRelativeTo(this.getTopLevelAncestor());
		dialog.sync();
		dialog.setVisible(true);
	}

	private void recordEnableCheckBoxActionPerformed(ActionEvent evt) {
		boolean newEnabledState = recordEnableCheckBox.isSelected();
		// Enabling sets justEnabled, so the timer polls the filename each second until one
		// appears. Disabling clears the shown path at once.
		if (newEnabledState) {
			justEnabled = true;
		} else {
			pathValue.setText("---");
		}
		// Writes the new state, then reads it back so the checkbox shows what the server reports.
		remoteServer.setRemoteParameter(RECORD_OBJ, ENABLED_CMD, newEnabledState);
		syncEnabled();
	}

	// Variables declaration//GEN-BEGIN:variables
	private JPanel dummyPanel;
	private JTextField pathValue;
	private JButton recordConfigButton;
	private JCheckBox recordEnableCheckBox;
	// End of variables declaration//GEN-END:variables
}
