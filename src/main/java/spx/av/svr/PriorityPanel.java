/*
 * Shows and edits two priority settings of one encoder stream on a remote server: one for frame
 * rate and one for bit rate. setStreamNumber builds the object name that every read and write goes
 * to. sync pulls both values from the server into the combo boxes. Picking an entry writes the
 * chosen value back and then reads it again. setPriorityScheme only turns the combos on or off and
 * never talks to the server.
 */
package spx.av.svr;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

import spx.av.Priority;

public class PriorityPanel extends StreamComponentPanel {

	// The stream name
	private static final String STREAM_NAME = "StreamEnc";

	// The command names
	private static final String PRIORITY_FRAMERATE_CMD = "Priority-FrameRate";
	private static final String PRIORITY_BITRATE_CMD = "Priority-BitRate";

	// The stream + number, e.g. StreamEnc-1
	private String STREAM_OBJ = null;

	/**
	 * Creates new form PriorityPanel
	 */
	public PriorityPanel() {
		initComponents();
	}

	@Override
	public void setStreamNumber(int streamNum) {
		// For example, stream number 2 gives "StreamEnc-2". Until this runs, the object name is
		// null, yet sync and both combo handlers send it to remoteServer, so this must be called
		// first.
		STREAM_OBJ = String.format("%s-%d", STREAM_NAME, streamNum);
	}

	/**
	 * Update the enabled state depending on the priority scheme
	 */
	public void setPriorityScheme(int priorityScheme) {
		// A scheme of 0 disables both combos and any other value enables them. The values held on
		// the server are not touched here.
		boolean enable = priorityScheme != 0;
		frameRatePriorityCombo.setEnabled(enable);
		bitRatePriorityCombo.setEnabled(enable);
	}

	@Override
	protected void sync() {
		// Each helper reads an integer from the server and selects the label that
		// Priority.toString gives for it.
		syncFrameRatePriority();
		syncBitRatePriority();
	}

	private void syncFrameRatePriority() {
		int frameRatePriority = remoteServer.getRemoteParameterAsInt(STREAM_OBJ, PRIORITY_FRAMERATE_CMD);
		frameRatePriorityCombo.setSelectedItem(Priority.toString(frameRatePriority));
	}

	private void syncBitRatePriority() {
		int bitRatePriority = remoteServer.getRemoteParameterAsInt(STREAM_OBJ, PRIORITY_BITRATE_CMD);
		bitRatePriorityCombo.setSelectedItem(Priority.toString(bitRatePriority));
	}

	/**
	 * This method is called from within the constructor to initialise the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		frameRatePriorityLabel = new JLabel();
		frameRatePriorityCombo = new JComboBox<>();
		bitRatePriorityLabel = new JLabel();
		bitRatePriorityCombo = new JComboBox<>();

		setBorder(BorderFactory.createTitledBorder(null, "Priority", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11))); // NOI18N
		setLayout(new GridBagLayout());

		frameRatePriorityLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		frameRatePriorityLabel.setText("Frame Rate:");
		// Two-row grid: labels go in column 0 and combos in column 1. Only the second row's insets
		// add a bottom margin.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		add(frameRatePriorityLabel, gridBagConstraints);

		frameRatePriorityCombo.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		// These four labels are exactly what the handler hands to Priority.fromString, so each
		// must be a string it accepts.
		frameRatePriorityCombo.setModel(new DefaultComboBoxModel<>(new String[]{ "Lossless Priority", "High Priority", "Medium Priority", "Low Priority" }));
		frameRatePriorityCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				frameRatePriorityComboActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 6, 0, 5);
		add(frameRatePriorityCombo, gridBagConstraints);

		bitRatePriorityLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		bitRatePriorityLabel.setText("Bit Rate:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 0);
		add(bitRatePriorityLabel, gridBagConstraints);

		bitRatePriorityCombo.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		bitRatePriorityCombo.setModel(new DefaultComboBoxModel<>(new String[]{ "Lossless Priority", "High Priority", "Medium Priority", "Low Priority" }));
		bitRatePriorityCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bitRatePriorityComboActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 6, 5, 5);
		add(bitRatePriorityCombo, gridBagConstraints);
	}// </editor-fold>//GEN-END:initComponents

	private void frameRatePriorityComboActionPerformed(ActionEvent evt) {
		// Converts the picked label to its integer and writes it under the frame-rate command. It
		// then reads the value back so the combo shows what the server reports after the write,
		// not just what was picked.
		int frameRatePriority = Priority.fromString((String) frameRatePriorityCombo.getSelectedItem());
		remoteServer.setRemoteParameter(STREAM_OBJ, PRIORITY_FRAMERATE_CMD, frameRatePriority);
		syncFrameRatePriority();
	}

	private void bitRatePriorityComboActionPerformed(ActionEvent evt) {
		// Same write-then-read-back sequence as the frame-rate handler, using the bit-rate
		// command.
		int bitRatePriority = Priority.fromString((String) bitRatePriorityCombo.getSelectedItem());
		remoteServer.setRemoteParameter(STREAM_OBJ, PRIORITY_BITRATE_CMD, bitRatePriority);
		syncBitRatePriority();
	}

	// Variables declaration//GEN-BEGIN:variables
	private JComboBox bitRatePriorityCombo;
	private JLabel bitRatePriorityLabel;
	private JComboBox frameRatePriorityCombo;
	private JLabel frameRatePriorityLabel;
	// End of variables declaration//GEN-END:variables
}
