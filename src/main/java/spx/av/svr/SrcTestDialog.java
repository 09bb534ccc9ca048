/*
 * Shows and edits the test-pattern source object of one remote stream. setStreamNumber builds the
 * object name SRC_OBJ that every remote read and write uses, so it has to run before sync, any
 * control handler or the metadata button. initComponents builds a pattern list and width, height
 * and frame-rate spinners. Each control's listener sends one parameter and then calls the matching
 * sync method, so the control ends up showing the server's value. sync refreshes all three groups
 * from the server.
 */
package spx.av.svr;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import spx.av.TestPattern;

/**
 * Dialog that edits the test-pattern source of one stream on the remote server: the pattern and
 * the picture size and frame rate it is generated at. Each control writes one remote parameter of
 * SRC_OBJ and then reads it back, so the control shows the value the server holds.
 */
public class SrcTestDialog extends ComponentDialog
{
    /**
     * These are the parameter names sent along with SRC_OBJ; each set call in a handler is paired
     * with a get of the same name in a sync method.
     */
    private static final String PATTERN_CMD = "Pattern";
    private static final String SIZE_WIDTH_CMD = "Size-Width";
    private static final String SIZE_HEIGHT_CMD = "Size-Height";
    private static final String FRAMERATE_CMD = "FrameRate";

    /** The pattern list's entries, in list order. TestPattern has no fromString. */
    private static final int[] PATTERNS = { TestPattern.NONE, TestPattern.SOLID, TestPattern.STRIPES,
        TestPattern.MOVING_LINE, TestPattern.MOVING_LINES, TestPattern.RANDOM_MOVING_SQUARES };

    private static final String SRC_NAME = "SrcTest";
    /** Null until setStreamNumber runs, e.g. "SrcTest-2" for stream 2. */
    private String SRC_OBJ = null;
    /**
     * Kept only to pass to showMetadata together with SRC_OBJ.
     */
    private int streamNum = 0;

    /**
     * initComponents already packs, and it turns resizing off, so the dialog keeps this packed
     * size.
     */
    public SrcTestDialog(Window parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        pack();
        setSize(getSize());
    }

    /**
     * The title is the stream's display name followed by " Test Source", e.g. "Camera 2 Test
     * Source" for the name "Camera 2".
     */
    public @Override void setStreamName(String streamName)
    {
        setTitles(String.format("%s Test Source", streamName));
    }

    /**
     * Selecting the pattern and every spinner setValue that changes a value fire the control's
     * listener, which writes the server's own value back.
     */
    protected @Override void sync()
    {
        syncPattern();
        syncSize();
        syncFrameRate();
    }

    /**
     * Sets both fields together. Until this runs, SRC_OBJ is null and streamNum is 0, so sync, the
     * handlers and the metadata button all depend on it having been called.
     */
    protected @Override void setStreamNumber(int streamNum)
    {
        this.streamNum = streamNum;
        SRC_OBJ = String.format("%s-%d", SRC_NAME, streamNum);
    }

    /**
     * Maps the server's code to its display name and selects that entry. A code outside PATTERNS,
     * e.g. 6, gives "---", which is not in the list, so the non-editable combo box keeps its
     * current selection rather than showing it.
     */
    private void syncPattern()
    {
        int pattern = remoteServer.getRemoteParameterAsInt(SRC_OBJ, PATTERN_CMD);
        patternValue.setSelectedItem(TestPattern.toString(pattern));
    }

    /**
     * Both size handlers call this, so a width change also refreshes the height from the server.
     * SpinnerNumberModel.setValue does not check the minimum, so a server value below 1 would
     * still be shown.
     */
    private void syncSize()
    {
        widthValue.setValue(remoteServer.getRemoteParameterAsInt(SRC_OBJ, SIZE_WIDTH_CMD));
        heightValue.setValue(remoteServer.getRemoteParameterAsInt(SRC_OBJ, SIZE_HEIGHT_CMD));
    }

    private void syncFrameRate()
    {
        // The model holds Double values, as the handler's cast expects.
        double frameRate = remoteServer.getRemoteParameterAsFloat(SRC_OBJ, FRAMERATE_CMD);
        frameRateValue.setValue(frameRate);
    }

    private void initComponents()
    {
        patternLabel = new JLabel();
        patternValue = new JComboBox<String>();
        widthLabel = new JLabel();
        widthValue = new JSpinner();
        heightLabel = new JLabel();
        heightValue = new JSpinner();
        frameRateLabel = new JLabel();
        frameRateValue = new JSpinner();
        dummyPanel = new JPanel();
        metadataButton = new JButton();

        // Closing disposes the dialog rather than only hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Test Source");
        setResizable(false);
        getContentPane().setLayout(new GridBagLayout());

        patternLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        patternLabel.setText("Pattern:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(patternLabel, gridBagConstraints);

        patternValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        // The entries are built from PATTERNS in the same order, so list index i stands for code
        // PATTERNS[i]; patternValueActionPerformed relies on this when it maps the selected index
        // back to a code.
        String[] patternItems = new String[PATTERNS.length];
        for (int i = 0; i < PATTERNS.length; i++)
            patternItems[i] = TestPattern.toString(PATTERNS[i]);
        patternValue.setModel(new DefaultComboBoxModel<String>(patternItems));
        patternValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                patternValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(patternValue, gridBagConstraints);

        widthLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        widthLabel.setText("Width:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(widthLabel, gridBagConstraints);

        widthValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        // A picture is at least 1 pixel wide and high, with no upper limit. The initial values are
        // set before the listeners are attached, so they never reach the server.
        widthValue.setModel(new SpinnerNumberModel(Integer.valueOf(640), Integer.valueOf(1), null, Integer.valueOf(1)));
        widthValue.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                widthValueStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(widthValue, gridBagConstraints);

        heightLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        heightLabel.setText("Height:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(heightLabel, gridBagConstraints);

        heightValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        // Same rule as width: at least 1, no upper limit, step 1; the 480 shown here is replaced
        // by the server's height on the first sync.
        heightValue.setModel(new SpinnerNumberModel(Integer.valueOf(480), Integer.valueOf(1), null, Integer.valueOf(1)));
        heightValue.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                heightValueStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(heightValue, gridBagConstraints);

        frameRateLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        frameRateLabel.setText("Frame Rate (frames/s):");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(frameRateLabel, gridBagConstraints);

        frameRateValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        // Same range as the screen source's frame rate: 0 to 1000 in steps of 1.
        frameRateValue.setModel(new SpinnerNumberModel(25.0, 0.0, 1000.0, 1.0));
        frameRateValue.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                frameRateValueStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(frameRateValue, gridBagConstraints);

        // With no fill, the button keeps its preferred width and sits centred across both columns;
        // its bottom inset of 5 keeps it off the dialog's edge.
        metadataButton.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        metadataButton.setText("Metadata...");
        metadataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                metadataButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        getContentPane().add(metadataButton, gridBagConstraints);

        // Row 511 puts this filler below every real row; it takes up any extra height.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 511;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(dummyPanel, gridBagConstraints);

        pack();
    }

    /**
     * getSelectedIndex is -1 when no entry is selected, which would index outside PATTERNS, so
     * that case sends nothing.
     */
    private void patternValueActionPerformed(ActionEvent evt)
    {
        int index = patternValue.getSelectedIndex();
        if (index < 0)
            return;
        remoteServer.setRemoteParameter(SRC_OBJ, PATTERN_CMD, PATTERNS[index]);
        // JComboBox fires no nested action event, so this read-back does not loop.
        syncPattern();
    }

    /**
     * Sends the spinner's Integer, unboxed by the cast, then reads back both sizes. For example,
     * if the user enters 641 and the server holds 640, setValue(640) fires this handler again; it
     * sends 640, reads 640, and stops there because the spinner already shows that value.
     */
    private void widthValueStateChanged(ChangeEvent evt)
    {
        remoteServer.setRemoteParameter(SRC_OBJ, SIZE_WIDTH_CMD, (int) widthValue.getValue());
        syncSize();
    }

    /**
     * Mirrors the width handler for the height parameter; its read-back also refreshes the width.
     */
    private void heightValueStateChanged(ChangeEvent evt)
    {
        remoteServer.setRemoteParameter(SRC_OBJ, SIZE_HEIGHT_CMD, (int) heightValue.getValue());
        syncSize();
    }

    /**
     * The cast unboxes the model's Double; the value goes out as a double and comes back through
     * syncFrameRate.
     */
    private void frameRateValueStateChanged(ChangeEvent evt)
    {
        remoteServer.setRemoteParameter(SRC_OBJ, FRAMERATE_CMD, (double) frameRateValue.getValue());
        syncFrameRate();
    }

    /**
     * Opens the inherited metadata view for this source object with the stream number that
     * setStreamNumber stored.
     */
    private void metadataButtonActionPerformed(ActionEvent evt)
    {
        showMetadata(SRC_OBJ, streamNum);
    }

    /**
     * Created in initComponents. The sync methods and handlers read and write the four value
     * controls; the labels and dummyPanel are only laid out.
     */
    private JLabel frameRateLabel;
    private JSpinner frameRateValue;
    private JLabel heightLabel;
    private JSpinner heightValue;
    private JPanel dummyPanel;
    private JButton metadataButton;
    private JLabel patternLabel;
    private JComboBox<String> patternValue;
    private JLabel widthLabel;
    private JSpinner widthValue;
}
