/*
 * Small dialog for editing the filename prefix of a remote recording object, either one stream's
 * object or the shared multi-stream one. setStreamNumber picks the object name and setStreamName
 * sets the window titles. sync fills the text field from the server, and pressing Enter in the
 * field writes the prefix back.
 */
package spx.av.svr;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class RecordDialog extends ComponentDialog {

	// The record object name
	private static final String MULTI_RECORD_NAME = "ProMultiRecord";
	private static final String RECORD_NAME = "ProRecord";

	// The command names
	private static final String PREFIX_CMD = "Prefix";

	// The stream + number, e.g. ProRecord-1
	private String RECORD_OBJ = null;
	/**
	 * Kept so setStreamName can tell the all-streams case (negative) from a single stream.
	 * setStreamNumber has to run before setStreamName for the title to match.
	 */
	private int streamNum = 0;

	/**
	 * Creates new form RecordDialog
	 */
	public RecordDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		pack();
		// Fixes the window at its packed size; initComponents also makes it non-resizable.
		setSize(getSize());
	}

	@Override
	public void setStreamName(String streamName) {
		// Example: streamNum -1 gives the title "Record All Streams", while name "Cam1" with
		// streamNum 1 gives "Cam1 Record".
		if (streamNum < 0) {
			setTitle("Record All Streams");
		} else {
			setTitle(String.format("%s Record", streamName));
		}
		// metaDialog is retitled only when it exists. Its title uses the stream name even in the
		// all-streams case.
		if (metaDialog != null) {
			metaDialog.setTitle(String.format("%s Record Metadata", streamName));
		}
	}

	@Override
	protected void setStreamNumber(int streamNum) {
		this.streamNum = streamNum;
		// Any negative number selects the single ProMultiRecord object; otherwise, for example, 3
		// gives "ProRecord-3".
		if (streamNum < 0) {
			RECORD_OBJ = MULTI_RECORD_NAME;
		} else {
			RECORD_OBJ = String.format("%s-%d", RECORD_NAME, streamNum);
		}
	}

	@Override
	protected void sync() {
		syncPrefix();
	}

	private void syncPrefix() {
		String prefix = remoteServer.getRemoteParameterAsString(RECORD_OBJ, PREFIX_CMD);
		prefixValue.setText(prefix);
	}

	/**
	 * This method is called from within the constructor to initialise the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		prefixLabel = new JLabel();
		prefixValue = new JTextField();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		getContentPane().setLayout(new GridBagLayout());

		prefixLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		prefixLabel.setText("Prefix:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(prefixLabel, gridBagConstraints);

		prefixValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		prefixValue.setMaximumSize(new Dimension(100, 50));
		prefixValue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				prefixValueActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 5, 5);
		getContentPane().add(prefixValue, gridBagConstraints);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void prefixValueActionPerformed(ActionEvent evt) {
		// A JTextField fires this on Enter. The prefix is re-read only when the write reports
		// success, so after a failed write the field keeps the text the user typed.
		boolean success = remoteServer.setRemoteParameter(RECORD_OBJ, PREFIX_CMD, prefixValue.getText());
		if (success) {
			syncPrefix();
		}
	}

	// Variables declaration//GEN-BEGIN:variables
	private JLabel prefixLabel;
	private JTextField prefixValue;
	// End of variables declaration//GEN-END:variables
}
