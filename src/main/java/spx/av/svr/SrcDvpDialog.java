/*
 * Provides a Swing dialog that shows and edits the input and encoder settings of one remote source
 * object through the inherited remoteServer, addressing it by the name built in setStreamNumber.
 * sync pulls each parameter from the server into its spinner or combo box, and each widget's
 * listener pushes the user's edit back with setRemoteParameter. Every handler except the video
 * standard one then re-reads that parameter, so the widget ends up showing what the server holds.
 * Bitrates travel as bits per second but are shown in Mb/s. The rate control mode decides which of
 * quality, bitrate and peak bitrate are editable, and a Metadata button opens a MetadataDialog for
 * the same object, created on first use and kept in the inherited metaDialog.
 */
package spx.av.svr;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import spx.av.EncRateControl;
import spx.av.VideoStandard;

public class SrcDvpDialog extends ComponentDialog
{
	/**
	 * Suffix of the dialog title and of the metadata dialog title, after the stream name.
	 */
	private static final String NAME = "DVP Source";

	/**
	 * Remote parameter names for the input side, passed with SRC_OBJ to getRemoteParameterAs...
	 * and setRemoteParameter.
	 */
	private static final String CHANNEL_CMD = "Channel";
	private static final String BRIGHTNESS_CMD = "Brightness";
	private static final String CONTRAST_CMD = "Contrast";
	private static final String SATURATION_CMD = "Saturation";
	private static final String HUE_CMD = "Hue";
	
	/**
	 * Remote parameter names for the encoder side; the rate control mode decides which of the next
	 * three are enabled.
	 */
	private static final String VIDEO_STANDARD_CMD = "VideoStandard";
	private static final String RATE_CONTROL_CMD = "RateControl";
	private static final String QUALITY_CMD = "Quality";
	private static final String BITRATE_CMD = "Bitrate";
	private static final String PEAK_BITRATE_CMD = "PeakBitrate";
	private static final String IFRAME_INTERVAL_CMD = "IFrameInterval";
	
	/**
	 * Prefix of the remote object name; setStreamNumber appends the stream number to it.
	 */
	private static final String SRC_NAME = "SrcDvp";

	/** The name of object instance. */
	private String SRC_OBJ = null;

	/**
	 * Kept so the metadata dialog can be set up for the same stream.
	 */
	private int streamNum = 0;

	/**
	 * Kept so a metadata dialog created later gets the same title prefix as this dialog.
	 */
	private String streamName = "";

	/** True while syncRateControl selects the server's mode, so the combo handler sends nothing. */
	private boolean updatingGui = false;

	private JLabel bitrateLabel;

	private JSpinner bitrateValue;

	private JLabel brightnessLabel;

	private JSpinner brightnessValue;

	private JLabel channelLabel;

	private JSpinner channelValue;

	private JLabel contrastLabel;

	private JSpinner contrastValue;

	private JLabel hueLabel;

	private JSpinner hueValue;

	private JLabel iFrameIntervalLabel;

	private JSpinner iFrameIntervalValue;

	private JButton metadataButton;

	private JLabel peakBitrateLabel;

	private JSpinner peakBitrateValue;

	private JLabel qualityLabel;

	private JSpinner qualityValue;

	private JLabel rateControlLabel;

	private JComboBox rateControlValue;

	private JLabel saturationLabel;

	private JSpinner saturationValue;

	private JLabel videoStandardLabel;

	private JComboBox videoStandardValue;

	/**
	 * Creates new form SrcDvpDialog
	 */
	public SrcDvpDialog(Window parent, boolean modal)
	{
		super(parent, modal);

		initComponents();

		// Set decimal point to 3 digits for bitrate values.
		JSpinner.NumberEditor editor = (JSpinner.NumberEditor) bitrateValue.getEditor();
		// Minimum of three fraction digits makes 2.5 Mb/s display as 2.500, so the shown value
		// resolves down to 1000 bits per second.
		DecimalFormat format = editor.getFormat();
		format.setMinimumFractionDigits(3);

		editor = (JSpinner.NumberEditor) peakBitrateValue.getEditor();
		format = editor.getFormat();
		format.setMinimumFractionDigits(3);

		// Packs again after the editor formats change, then fixes the packed size as the dialog's
		// explicit size.
		pack();
		setSize(getSize());
	}

	@Override
	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
		// For example "Cam 1" gives the title "Cam 1 DVP Source".
		setTitle(String.format("%s %s", streamName, NAME));

		// A metadata dialog that already exists is retitled here; one created later gets its title
		// in metadataButtonActionPerformed.
		if (metaDialog != null)
			metaDialog.setTitle(String.format("%s %s Metadata", streamName, NAME));
	}

	@Override
	protected void sync()
	{
		// Needs SRC_OBJ, which stays null until setStreamNumber has run, so the stream number must
		// be set before the first sync.
		syncChannel();
		syncBrightness();
		syncContrast();
		syncSaturation();
		syncHue();
		
		// syncRateControl runs before the quality and bitrate reads; it only changes which
		// spinners are enabled, and the reads below still fill all three.
		syncVideoStandard();
		syncRateControl();
		syncQuality();
		syncBitrate();
		syncPeakBitrate();
		syncIFrameInterval();
	}

	@Override
	protected void setStreamNumber(int streamNum)
	{
		this.streamNum = streamNum;
		// For example stream 2 gives the object name "SrcDvp-2".
		SRC_OBJ = String.format("%s-%d", SRC_NAME, streamNum);
	}

	private void syncChannel()
	{
		int channel = remoteServer.getRemoteParameterAsInt(SRC_OBJ, CHANNEL_CMD);
		// A SpinnerNumberModel fires a change only when the new value differs, so this can trigger
		// channelValueStateChanged, which writes the value back and syncs again; the loop ends
		// once the server returns the value already shown.
		channelValue.setValue(channel);
	}
	
	private void syncBrightness()
	{
		// Read as a float and widened to a double to match the spinner's double model.
		double brightness = remoteServer.getRemoteParameterAsFloat(SRC_OBJ, BRIGHTNESS_CMD);
		brightnessValue.setValue(brightness);
	}

	private void syncContrast()
	{
		double contrast = remoteServer.getRemoteParameterAsFloat(SRC_OBJ, CONTRAST_CMD);
		contrastValue.setValue(contrast);
	}

	private void syncSaturation()
	{
		double saturation = remoteServer.getRemoteParameterAsFloat(SRC_OBJ, SATURATION_CMD);
		saturationValue.setValue(saturation);
	}

	private void syncHue()
	{
		double hue = remoteServer.getRemoteParameterAsFloat(SRC_OBJ, HUE_CMD);
		hueValue.setValue(hue);
	}

	private void syncVideoStandard()
	{
		int videoStandard = remoteServer.getRemoteParameterAsInt(SRC_OBJ, VIDEO_STANDARD_CMD);
		// VideoStandard.toString turns the server's code into a combo entry name. On a
		// non-editable combo, a name not in the list leaves the selection as it was, and a
		// selection made here fires videoStandardValueActionPerformed, which writes the same code
		// back.
		videoStandardValue.setSelectedItem(VideoStandard.toString(videoStandard));
	}

	private void syncRateControl()
	{
		// Only the three known modes map to an entry; any other value keeps index 0 and leaves
		// both flags false.
		int rateControl = remoteServer.getRemoteParameterAsInt(SRC_OBJ, RATE_CONTROL_CMD);
		int index = 0;
		boolean showQuality = false;
		boolean showBitrate = false;

		// Map the remote rate control mode to its combo box entry.
		switch (rateControl)
		{
		case EncRateControl.CBR:
			showBitrate = true;
			index = 2;
			break;
		case EncRateControl.CONSTRAINED_VBR:
			index = 1;
			showBitrate = true;
			break;
		case EncRateControl.CONSTANT_QUALITY:
			index = 0;
			showQuality = true;
			break;
		}

		// An unknown mode shows the first entry while the server keeps it.
		updatingGui = true;
		rateControlValue.setSelectedIndex(index);
		updatingGui = false;

		// Quality is editable only in constant quality mode; both bitrate spinners are editable in
		// constrained VBR and in CBR, and an unknown mode disables all three.
		qualityValue.setEnabled(showQuality);

		bitrateValue.setEnabled(showBitrate);
		peakBitrateValue.setEnabled(showBitrate);
	}

	private void syncQuality()
	{
		int quality = remoteServer.getRemoteParameterAsInt(SRC_OBJ, QUALITY_CMD);
		qualityValue.setValue(quality);
	}

	private void syncBitrate()
	{
		long bitrate = remoteServer.getRemoteParameterAsLong(SRC_OBJ, BITRATE_CMD);
		// Server value is bits per second; 2500000 becomes 2.5 Mb/s for the spinner.
		bitrateValue.setValue(bitrate / 1000.0 / 1000.0);
	}

	private void syncPeakBitrate()
	{
		long peakBitrate = remoteServer.getRemoteParameterAsLong(SRC_OBJ, PEAK_BITRATE_CMD);
		peakBitrateValue.setValue(peakBitrate / 1000.0 / 1000.0);
	}

	private void syncIFrameInterval()
	{
		int iFrameInterval = remoteServer.getRemoteParameterAsInt(SRC_OBJ, IFRAME_INTERVAL_CMD);
		iFrameIntervalValue.setValue(iFrameInterval);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents()
	{
		// Builds every widget, assigns each one a GridBagLayout cell, and wires each value widget
		// to its handler; the constructor calls this before touching the bitrate editors.
		channelLabel = new JLabel();
		channelValue = new JSpinner();
		hueLabel = new JLabel();
		hueValue = new JSpinner();
		saturationLabel = new JLabel();
		saturationValue = new JSpinner();
		contrastLabel = new JLabel();
		contrastValue = new JSpinner();
		brightnessLabel = new JLabel();
		brightnessValue = new JSpinner();
		bitrateLabel = new JLabel();
		bitrateValue = new JSpinner();
		metadataButton = new JButton();
		rateControlLabel = new JLabel();
		qualityLabel = new JLabel();
		rateControlValue = new JComboBox<String>();
		qualityValue = new JSpinner();
		peakBitrateLabel = new JLabel();
		peakBitrateValue = new JSpinner();
		videoStandardLabel = new JLabel();
		videoStandardValue = new JComboBox<String>();
		iFrameIntervalLabel = new JLabel();
		iFrameIntervalValue = new JSpinner();

		// Closing the dialog disposes it instead of hiding it.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Matrox Source");
		setResizable(false);
		getContentPane().setLayout(new GridBagLayout());

		channelLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		channelLabel.setText("Input Channel:");
		// Labels go in column 0 and value widgets in column 1, one row per setting: channel 0,
		// brightness 1, contrast 2, saturation 3, hue 4, video standard 6, rate control 7, quality
		// 8, bitrate 9, peak bitrate 10, I-frame interval 11, and the metadata button in row 12.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(channelLabel, gridBagConstraints);

		channelValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		// Integer channel model with a range of -1 to 16 in steps of 1.
		channelValue.setModel(new SpinnerNumberModel(0, -1, 16, 1));
		channelValue.setValue(10);
		// The listener is attached after the initial value is set, so that value is never sent to
		// the server; every widget below follows the same order.
		channelValue.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				channelValueStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(channelValue, gridBagConstraints);

		hueLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		hueLabel.setText("Hue:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(hueLabel, gridBagConstraints);

		hueValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		// Hue, saturation, contrast and brightness all use double models from 0 to 255 in steps of
		// 1.0, matching the float values the sync methods read.
		hueValue.setModel(new SpinnerNumberModel(0.0, 0.0, 255.0, 1.0));
		hueValue.setValue(10);
		hueValue.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				hueValueStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(hueValue, gridBagConstraints);

		saturationLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		saturationLabel.setText("Saturation:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(saturationLabel, gridBagConstraints);

		saturationValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		saturationValue.setModel(new SpinnerNumberModel(0.0, 0.0, 255.0, 1.0));
		saturationValue.setValue(10);
		saturationValue.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				saturationValueStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(saturationValue, gridBagConstraints);

		contrastLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		contrastLabel.setText("Contrast:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(contrastLabel, gridBagConstraints);

		contrastValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		contrastValue.setModel(new SpinnerNumberModel(0.0, 0.0, 255.0, 1.0));
		contrastValue.setValue(10);
		contrastValue.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				contrastValueStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(contrastValue, gridBagConstraints);

		brightnessLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		brightnessLabel.setText("Brightness:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(brightnessLabel, gridBagConstraints);

		brightnessValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		brightnessValue.setModel(new SpinnerNumberModel(0.0, 0.0, 255.0, 1.0));
		brightnessValue.setValue(10);
		brightnessValue.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				brightnessValueStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(brightnessValue, gridBagConstraints);

		bitrateLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		bitrateLabel.setText("Bitrate (Mb/s):");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(bitrateLabel, gridBagConstraints);

		bitrateValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		// No upper bound; each 0.1 step of the spinner is 100000 bits per second once converted.
		bitrateValue.setModel(new SpinnerNumberModel(0.0, 0.0, null, 0.1));
		bitrateValue.setValue(10);
		bitrateValue.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				bitrateValueStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(bitrateValue, gridBagConstraints);

		metadataButton.setText("Metadata...");
		metadataButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				metadataButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		// Spans both columns so the button sits centred under the form.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		getContentPane().add(metadataButton, gridBagConstraints);

		rateControlLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		rateControlLabel.setText("Rate Control:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(rateControlLabel, gridBagConstraints);

		qualityLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		qualityLabel.setText("Quality:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(qualityLabel, gridBagConstraints);

		rateControlValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		// Entry order must match the index mapping in syncRateControl and
		// rateControlValueActionPerformed: 0 constant quality, 1 constrained VBR, 2 CBR.
		rateControlValue.setModel(new DefaultComboBoxModel<String>(new String[] { "Constant Quality",
				"Constrained VBR", "CBR" }));
		rateControlValue.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				rateControlValueActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(rateControlValue, gridBagConstraints);

		qualityValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		// Quality is an integer from 0 to 99.
		qualityValue.setModel(new SpinnerNumberModel(0, 0, 99, 1));
		qualityValue.setValue(10);
		qualityValue.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				qualityValueStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(qualityValue, gridBagConstraints);

		peakBitrateLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		peakBitrateLabel.setText("Peak Bitrate (Mb/s):");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(peakBitrateLabel, gridBagConstraints);

		peakBitrateValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		// Same unbounded Mb/s model as the bitrate spinner.
		peakBitrateValue.setModel(new SpinnerNumberModel(0.0, 0.0, null, 0.1));
		peakBitrateValue.setValue(0.75);
		peakBitrateValue.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				peakBitrateValueStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(peakBitrateValue, gridBagConstraints);

		videoStandardLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		videoStandardLabel.setText("Video Standard:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(videoStandardLabel, gridBagConstraints);

		videoStandardValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		// Entries are the strings that VideoStandard.toString and VideoStandard.fromString convert
		// to and from the server's integer codes.
		videoStandardValue.setModel(new DefaultComboBoxModel<String>(new String[] { "NTSC_M", "NTSC_M_J", "PAL_B",
				"PAL_M", "PAL_N", "SECAM_B" }));
		videoStandardValue.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				videoStandardValueActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(videoStandardValue, gridBagConstraints);

		iFrameIntervalLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		iFrameIntervalLabel.setText("I-Frame Interval:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(iFrameIntervalLabel, gridBagConstraints);

		iFrameIntervalValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
		// Integer model with a minimum of 1 and no upper bound.
		iFrameIntervalValue.setModel(new SpinnerNumberModel(1, 1, null, 1));
		iFrameIntervalValue.setValue(0.75);
		iFrameIntervalValue.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				iFrameIntervalValueStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(iFrameIntervalValue, gridBagConstraints);

		pack();
	}

	private void hueValueStateChanged(ChangeEvent evt)
	{
		// Unboxes the spinner's number as a double and sends it, then re-reads so the spinner
		// shows the value the server kept.
		remoteServer.setRemoteParameter(SRC_OBJ, HUE_CMD, (double) hueValue.getValue());
		syncHue();
	}

	private void saturationValueStateChanged(ChangeEvent evt)
	{
		remoteServer.setRemoteParameter(SRC_OBJ, SATURATION_CMD, (double) saturationValue.getValue());
		syncSaturation();
	}

	private void contrastValueStateChanged(ChangeEvent evt)
	{
		remoteServer.setRemoteParameter(SRC_OBJ, CONTRAST_CMD, (double) contrastValue.getValue());
		syncContrast();
	}

	private void brightnessValueStateChanged(ChangeEvent evt)
	{
		remoteServer.setRemoteParameter(SRC_OBJ, BRIGHTNESS_CMD, (double) brightnessValue.getValue());
		syncBrightness();
	}

	private void bitrateValueStateChanged(ChangeEvent evt)
	{
		// Mb/s back to bits per second: 2.5 gives 2500000, rounded to the nearest bit.
		long bitrate = Math.round((double) bitrateValue.getValue() * 1000 * 1000);
		remoteServer.setRemoteParameter(SRC_OBJ, BITRATE_CMD, bitrate);
		syncBitrate();
	}

	private void channelValueStateChanged(ChangeEvent evt)
	{
		// Channel uses the integer model, so it is sent as an int and re-read the same way.
		remoteServer.setRemoteParameter(SRC_OBJ, CHANNEL_CMD, (int)channelValue.getValue());
		syncChannel();
	}

	private void metadataButtonActionPerformed(ActionEvent evt)
	{
		// The metadata dialog is created once and reused on later clicks, so its object, stream
		// and title are set only here.
		if (metaDialog == null)
		{
			// The owner is cast to Frame, so this dialog's parent must be a Frame when the button
			// is used.
			metaDialog = new MetadataDialog((Frame) getParent(), false);
			metaDialog.setObject(SRC_OBJ);
			metaDialog.setup(remoteServer, streamNum);
			metaDialog.setTitle(String.format("%s %s Metadata", streamName, NAME));
		}

		// Metadata is re-read from the server on every click, including reopening an existing
		// dialog.
		metaDialog.syncMetadata();
		metaDialog.setLocationRelativeTo(getParent());
		metaDialog.setVisible(true);
	}

	private void rateControlValueActionPerformed(ActionEvent evt)
	{
		// Set while syncRateControl selects the server's mode, so that selection is not sent back
		// as a new setting.
		if (updatingGui)
			return;
		// A selection index outside 0 to 2, such as -1 with nothing selected, leaves 0 as the mode
		// that is sent.
		int rateControl = 0;

		// Map the selected combo box entry to the remote rate control mode.
		switch (rateControlValue.getSelectedIndex())
		{
		case 0:
			rateControl = EncRateControl.CONSTANT_QUALITY;
			break;
		case 1:
			rateControl = EncRateControl.CONSTRAINED_VBR;
			break;
		case 2:
			rateControl = EncRateControl.CBR;
			break;
		}

		remoteServer.setRemoteParameter(SRC_OBJ, RATE_CONTROL_CMD, rateControl);
		// Re-reading selects the mode the server kept and updates which of quality, bitrate and
		// peak bitrate are enabled.
		syncRateControl();
	}

	private void qualityValueStateChanged(ChangeEvent evt)
	{
		remoteServer.setRemoteParameter(SRC_OBJ, QUALITY_CMD, (int) qualityValue.getValue());
		syncQuality();
	}

	private void peakBitrateValueStateChanged(ChangeEvent evt)
	{
		// Same Mb/s to bits-per-second scaling and rounding as bitrateValueStateChanged.
		long peakBitrate = Math.round((double) peakBitrateValue.getValue() * 1000 * 1000);
		remoteServer.setRemoteParameter(SRC_OBJ, PEAK_BITRATE_CMD, peakBitrate);
		syncPeakBitrate();
	}

	private void videoStandardValueActionPerformed(ActionEvent evt)
	{
		// The selected entry name is turned back into the server's integer code.
		int videoStandard = VideoStandard.fromString((String) videoStandardValue.getSelectedItem());
		// Unlike the other handlers, nothing is re-read here, so the combo keeps the user's
		// selection whatever the server stores.
		remoteServer.setRemoteParameter(SRC_OBJ, VIDEO_STANDARD_CMD, videoStandard);
	}

	private void iFrameIntervalValueStateChanged(ChangeEvent evt)
	{
		// The integer model holds an Integer, which this cast unboxes.
		int iFrameInterval = (int) iFrameIntervalValue.getValue();
		remoteServer.setRemoteParameter(SRC_OBJ, IFRAME_INTERVAL_CMD, iFrameInterval);
		syncIFrameInterval();
	}
}
