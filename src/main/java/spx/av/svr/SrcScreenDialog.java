/*
 * Shows and edits the settings of one screen-capture source held on a remote server: a window
 * title, a frame rate, a capture rectangle and a use-screen-area flag, plus a button that opens a
 * metadata dialog for the same source. setStreamNumber builds the remote object name SRC_OBJ that
 * every read and write uses, so it has to run before sync or any handler. sync pulls each
 * parameter from remoteServer into its widget. Each widget handler pushes its new value and then
 * re-reads that parameter, so the widget ends up showing what the server holds. The four area
 * spinners share the settingArea flag, which keeps their own re-read from sending the rectangle
 * again.
 */
package spx.av.svr;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Uses remoteServer and metaDialog, which are not declared here and come from ComponentDialog;
 * metaDialog stays null until the metadata button is first pressed.
 */
public class SrcScreenDialog extends ComponentDialog
{
    /**
     * Remote parameter names. Title, frame rate and the screen-area flag are each read and written
     * under one name, while the rectangle is written whole under AREA_CMD and read back as the
     * four AREA_POS and AREA_SIZE parts.
     */
    private static final String WINDOW_TITLE_CMD = "WindowTitle";
    private static final String FRAMERATE_CMD = "FrameRate";
    private static final String AREA_CMD = "Area";
    private static final String AREA_POS_X_CMD = "Area-Pos-X";
    private static final String AREA_POS_Y_CMD = "Area-Pos-Y";
    private static final String AREA_SIZE_WIDTH_CMD = "Area-Size-Width";
    private static final String AREA_SIZE_HEIGHT_CMD = "Area-Size-Height";
    private static final String USE_SCREEN_AREA_CMD = "UseScreenArea";

    /**
     * Prefix of the remote object name; setStreamNumber appends the stream number to it.
     */
    private static final String SRC_NAME = "SrcScreen";
    /**
     * Remote object name, for example "SrcScreen-3" for stream 3; null until setStreamNumber runs,
     * and used by every remote call and by the metadata dialog.
     */
    private String SRC_OBJ = null;
    /**
     * Kept only to pass to the metadata dialog's setup when that dialog is first built.
     */
    private int streamNum = 0;
    /**
     * Used for the metadata dialog's title, including when that dialog is built after the name was
     * set.
     */
    private String streamName = "";
    /** True while syncCaptureArea sets the area spinners, so their handlers send nothing. */
    private boolean settingArea = false;

    /**
     * Builds the widgets and then fixes the window at its packed size. No remote value is shown
     * until sync runs, so the spinners start at the 10 and 10.0 set in initComponents.
     */
    public SrcScreenDialog(Window parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        pack();
        setSize(getSize());
    }

    /**
     * Example: a stream named "Cam" gives the title "Cam Screen Source". A metadata dialog that
     * already exists is retitled as well, so both titles follow a later name change.
     */
    public @Override void setStreamName(String streamName)
    {
        this.streamName = streamName;
        setTitle(String.format("%s Screen Source", streamName));
        if (metaDialog != null)
            metaDialog.setTitle(String.format("%s Screen Source Metadata", streamName));
    }

    /**
     * A setValue that changes the frame rate fires its change listener, which writes back to the
     * server; the area handlers ignore syncCaptureArea. Checkbox and text field setters fire no
     * action events.
     */
    protected @Override void sync()
    {
        syncWindowTitle();
        syncFrameRate();
        syncCaptureArea();
        syncUseScreenArea();
    }

    protected @Override void setStreamNumber(int streamNum)
    {
        // Every remote read and write, and the metadata dialog, address this name, so the number
        // must be set before sync or any user edit.
        this.streamNum = streamNum;
        SRC_OBJ = String.format("%s-%d", SRC_NAME, streamNum);
    }

    private void syncWindowTitle()
    {
        // Shows the title the server holds, which can differ from what was just sent, exactly as
        // returned.
        String windowTitle = remoteServer.getRemoteParameterAsString(SRC_OBJ, WINDOW_TITLE_CMD);
        windowValue.setText(windowTitle);
    }

    private void syncFrameRate()
    {
        double frameRate = remoteServer.getRemoteParameterAsFloat(SRC_OBJ, FRAMERATE_CMD);
        // SpinnerNumberModel fires a change only when the new value is not equal to the current
        // one, so reading back the value just sent ends the write and read cycle.
        frameRateValue.setValue(frameRate);
    }

    private void syncCaptureArea()
    {
        // All four reads finish before settingArea is raised, so the flag is true only while the
        // spinners are being set.
        int capX = remoteServer.getRemoteParameterAsInt(SRC_OBJ, AREA_POS_X_CMD);
        int capY = remoteServer.getRemoteParameterAsInt(SRC_OBJ, AREA_POS_Y_CMD);
        int capW = remoteServer.getRemoteParameterAsInt(SRC_OBJ, AREA_SIZE_WIDTH_CMD);
        int capH = remoteServer.getRemoteParameterAsInt(SRC_OBJ, AREA_SIZE_HEIGHT_CMD);

        // The handlers skip these setValue calls; each would send all four spinners as they stand,
        // with later fields still holding their old values.
        settingArea = true;
        capAreaXValue.setValue(capX);
        capAreaYValue.setValue(capY);
        capAreaWidthValue.setValue(capW);
        capAreaHeightValue.setValue(capH);
        // Lowered again so that later user edits reach the area handlers.
        settingArea = false;
    }

    private void syncUseScreenArea()
    {
        boolean useScreenArea = remoteServer.getRemoteParameterAsBoolean(SRC_OBJ, USE_SCREEN_AREA_CMD);
        // Also runs after each write, so the box is unticked again if the server kept the old
        // flag.
        useScreenAreaValue.setSelected(useScreenArea);
    }

    private void setCaptureArea()
    {
        // Sends the whole rectangle as one space-separated string in X, Y, width, height order.
        // With X 10, Y 20, width 640 and height 480 the value is "10 20 640 480". Each spinner
        // holds an Integer, which the (int) casts unbox.
        String value = String.format("%d %d %d %d",
            (int) capAreaXValue.getValue(),
            (int) capAreaYValue.getValue(),
            (int) capAreaWidthValue.getValue(),
            (int) capAreaHeightValue.getValue());
        remoteServer.setRemoteParameter(SRC_OBJ, AREA_CMD, value);
    }

    /**
     * Lays out the dialog in a GridBagLayout: the window title in row 0, the frame rate in row 1,
     * the capture-area panel across both columns in row 2, the metadata button in row 6 and an
     * empty stretch panel in row 511. Each spinner gets its starting value before its change
     * listener is added, so building the dialog sends nothing to the server.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        windowLabel = new JLabel();
        windowValue = new JTextField();
        frameRateLabel = new JLabel();
        frameRateValue = new JSpinner();
        capAreaPanel = new JPanel();
        capAreaXLabel = new JLabel();
        capAreaXValue = new JSpinner();
        capAreaYLabel = new JLabel();
        capAreaYValue = new JSpinner();
        capAreaWidthLabel = new JLabel();
        capAreaWidthValue = new JSpinner();
        capAreaHeightLabel = new JLabel();
        capAreaHeightValue = new JSpinner();
        useScreenAreaLabel = new JLabel();
        useScreenAreaValue = new JCheckBox();
        dummyPanel = new JPanel();
        metadataButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Screen Source");
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        windowLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        windowLabel.setText("Window:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(windowLabel, gridBagConstraints);

        windowValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                windowValueActionPerformed(evt);
            }
        });
        windowValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                windowValueFocusLost(evt);
            }
        });
        // No gridx or gridy is set, so both stay RELATIVE and the field goes right after
        // windowLabel, in column 1 of row 0.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(windowValue, gridBagConstraints);

        frameRateLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        frameRateLabel.setText("Frame Rate (frames/s):");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(frameRateLabel, gridBagConstraints);

        frameRateValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        // Frame rate runs from 0.0 to 1000.0 in steps of 1.0; the model's own start of 1.0 is
        // replaced by 10.0 on the next line.
        frameRateValue.setModel(new SpinnerNumberModel(1.0, 0.0, 1000.0, 1.0));
        frameRateValue.setValue(10.0);
        frameRateValue.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                frameRateValueStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(frameRateValue, gridBagConstraints);

        capAreaPanel.setBorder(BorderFactory.createTitledBorder(null, "Capture Area", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11))); // NOI18N
        capAreaPanel.setLayout(new java.awt.GridBagLayout());

        capAreaXLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        capAreaXLabel.setText("X:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        capAreaPanel.add(capAreaXLabel, gridBagConstraints);

        capAreaXValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        // The default model holds Integer values starting at 0, with no lower or upper bound and a
        // step of 1.
        capAreaXValue.setModel(new SpinnerNumberModel());
        capAreaXValue.setValue(10);
        capAreaXValue.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                capAreaXValueStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        capAreaPanel.add(capAreaXValue, gridBagConstraints);

        capAreaYLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        capAreaYLabel.setText("Y:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        capAreaPanel.add(capAreaYLabel, gridBagConstraints);

        capAreaYValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        // Same unbounded Integer model as the X spinner.
        capAreaYValue.setModel(new SpinnerNumberModel());
        capAreaYValue.setValue(10);
        capAreaYValue.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                capAreaYValueStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        capAreaPanel.add(capAreaYValue, gridBagConstraints);

        capAreaWidthLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        capAreaWidthLabel.setText("Width:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        capAreaPanel.add(capAreaWidthLabel, gridBagConstraints);

        capAreaWidthValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        // Integer model starting at 0 with a lower bound of -1, no upper bound and a step of 1, so
        // the spinner cannot be stepped below -1.
        capAreaWidthValue.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(-1), null, Integer.valueOf(1)));
        capAreaWidthValue.setValue(10);
        capAreaWidthValue.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                capAreaWidthValueStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        capAreaPanel.add(capAreaWidthValue, gridBagConstraints);

        capAreaHeightLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        capAreaHeightLabel.setText("Height:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        capAreaPanel.add(capAreaHeightLabel, gridBagConstraints);

        capAreaHeightValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        // Same bounds as the width spinner.
        capAreaHeightValue.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(-1), null, Integer.valueOf(1)));
        capAreaHeightValue.setValue(10);
        capAreaHeightValue.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                capAreaHeightValueStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        capAreaPanel.add(capAreaHeightValue, gridBagConstraints);

        useScreenAreaLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        useScreenAreaLabel.setText("Screen Area:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        capAreaPanel.add(useScreenAreaLabel, gridBagConstraints);

        useScreenAreaValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        useScreenAreaValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useScreenAreaValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        capAreaPanel.add(useScreenAreaValue, gridBagConstraints);

        // The panel spans both columns of row 2 and fills its cell in both directions.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(capAreaPanel, gridBagConstraints);

        // Gaps with zero minimum and preferred size give this panel no size of its own; it only
        // takes space handed out through weighty.
        GroupLayout dummyPanelLayout = new GroupLayout(dummyPanel);
        dummyPanel.setLayout(dummyPanelLayout);
        dummyPanelLayout.setHorizontalGroup(
            dummyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        dummyPanelLayout.setVerticalGroup(
            dummyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        // The only component with a weighty, so any extra height goes to this empty panel. Row 511
        // is past every other row, so it sits below the metadata button.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 511;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(dummyPanel, gridBagConstraints);

        metadataButton.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        metadataButton.setText("Metadata...");
        metadataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                metadataButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Rows 3 to 5 hold nothing, and empty GridBag rows take no height, so the button sits
        // straight below the capture-area panel.
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        getContentPane().add(metadataButton, gridBagConstraints);

        // Packs here, and the constructor packs again before it fixes the size.
        pack();
    }//GEN-END:initComponents

    private void frameRateValueStateChanged(ChangeEvent evt)
    {//GEN-FIRST:event_frameRateValueStateChanged
        // The spinner value is a Double, unboxed by the cast. Example: the user picks 30.0 and the
        // server keeps 25.0; syncFrameRate sets 25.0, which runs this handler once more, sending
        // 25.0 and reading 25.0 back, and no further event follows because the value no longer
        // changes.
        remoteServer.setRemoteParameter(SRC_OBJ, FRAMERATE_CMD, (double) frameRateValue.getValue());
        syncFrameRate();
    }//GEN-LAST:event_frameRateValueStateChanged

    /**
     * All four area handlers send the full rectangle and then re-read all four parts, unless
     * syncCaptureArea is setting the spinners.
     */
    private void capAreaXValueStateChanged(ChangeEvent evt)
    {//GEN-FIRST:event_capAreaXValueStateChanged
        if (settingArea)
            return;
        // The rectangle sent takes all four spinners as they stand, so an edit to X also resends
        // Y, width and height.
        setCaptureArea();
        // Re-reads every part, so the spinners show the rectangle the server kept, not just the
        // one sent.
        syncCaptureArea();
    }//GEN-LAST:event_capAreaXValueStateChanged

    private void capAreaYValueStateChanged(ChangeEvent evt)
    {//GEN-FIRST:event_capAreaYValueStateChanged
        if (settingArea)
            return;
        // Same send and re-read as the X handler.
        setCaptureArea();
        syncCaptureArea();
    }//GEN-LAST:event_capAreaYValueStateChanged

    private void capAreaWidthValueStateChanged(ChangeEvent evt)
    {//GEN-FIRST:event_capAreaWidthValueStateChanged
        if (settingArea)
            return;
        // Same send and re-read as the X handler.
        setCaptureArea();
        syncCaptureArea();
    }//GEN-LAST:event_capAreaWidthValueStateChanged

    private void capAreaHeightValueStateChanged(ChangeEvent evt)
    {//GEN-FIRST:event_capAreaHeightValueStateChanged
        if (settingArea)
            return;
        // Same send and re-read as the X handler.
        setCaptureArea();
        syncCaptureArea();
    }//GEN-LAST:event_capAreaHeightValueStateChanged

    private void useScreenAreaValueActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_useScreenAreaValueActionPerformed
        // isSelected already reflects the click when the action event fires, so the new state is
        // sent and the read-back then shows the server's flag.
        remoteServer.setRemoteParameter(SRC_OBJ, USE_SCREEN_AREA_CMD, useScreenAreaValue.isSelected());
        syncUseScreenArea();
    }//GEN-LAST:event_useScreenAreaValueActionPerformed

    private void metadataButtonActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_metadataButtonActionPerformed
        // Built on first use and kept, so setObject and setup run only that first time, while
        // syncMetadata runs on every click.
        if (metaDialog == null)
        {
            // The parent Window must be a Frame here or the cast throws ClassCastException; the
            // metadata dialog is non-modal.
            metaDialog = new MetadataDialog((Frame) getParent(), false);
            metaDialog.setObject(SRC_OBJ);
            metaDialog.setup(remoteServer, streamNum);
            metaDialog.setTitle(String.format("%s Screen Source Metadata", streamName));
        }
        metaDialog.syncMetadata();
        // Placed relative to this dialog's parent each time it is shown.
        metaDialog.setLocationRelativeTo(getParent());
        metaDialog.setVisible(true);
    }//GEN-LAST:event_metadataButtonActionPerformed

    private void windowValueActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_windowValueActionPerformed
        // Enter in the field sends the text, and the read-back runs whatever the call returns.
        remoteServer.setRemoteParameter(SRC_OBJ, WINDOW_TITLE_CMD, windowValue.getText());
        syncWindowTitle();
    }//GEN-LAST:event_windowValueActionPerformed

    private void windowValueFocusLost(FocusEvent evt)
    {//GEN-FIRST:event_windowValueFocusLost
        // Leaving the field sends the text again, even if Enter already sent it, and the read-back
        // runs only when the call returns true.
        if (remoteServer.setRemoteParameter(SRC_OBJ, WINDOW_TITLE_CMD, windowValue.getText()))
            syncWindowTitle();
    }//GEN-LAST:event_windowValueFocusLost

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel capAreaHeightLabel;
    /**
     * The *Value widgets hold what is read from and written to the server; the labels, panels and
     * button carry no values of their own.
     */
    private JSpinner capAreaHeightValue;
    private JPanel capAreaPanel;
    private JLabel capAreaWidthLabel;
    private JSpinner capAreaWidthValue;
    private JLabel capAreaXLabel;
    private JSpinner capAreaXValue;
    private JLabel capAreaYLabel;
    private JSpinner capAreaYValue;
    private JPanel dummyPanel;
    private JLabel frameRateLabel;
    private JSpinner frameRateValue;
    private JButton metadataButton;
    private JLabel useScreenAreaLabel;
    private JCheckBox useScreenAreaValue;
    private JLabel windowLabel;
    private JTextField windowValue;
    // End of variables declaration//GEN-END:variables
}
