/*
 * Provides a Swing dialog that shows and edits the settings of a remote Media Foundation capture
 * source, addressed on the server as "SrcMF-<stream number>". Each user edit is sent through the
 * inherited remoteServer with setRemoteParameter and is followed by a read-back. Device-level
 * changes go through syncDevice, which polls the server on a daemon timer until the device stops
 * updating and then refreshes every control on the event thread. Two flags, updatingGui for combo
 * boxes and the spinner and settingSlider for sliders, stop those programmatic refreshes from
 * firing the listeners that would send the same values back. setStreamNumber must run before any
 * sync or edit, because it is what builds the object name used in every remote call.
 */
package spx.av.svr;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;

import spx.av.Format;
import spx.av.VideoStandard;

/**
 * Extends ComponentDialog, which supplies the remoteServer used for every parameter read and write
 * and the metaDialog field reused by the metadata button.
 */
public class SrcMFDialog extends ComponentDialog {

    /**
     * Base title text, shown after the stream name in this dialog's title and in the metadata
     * dialog's title.
     */
    private final static String NAME = "Media Foundation Source";

    //Parameter commands - Device
    private static final String DEVICE_CMD = "Device";
    /**
     * DeviceType, DeviceIndex and OutputFormat are only read back, while a device change is
     * written as one combined Device command that carries all three values.
     */
    private static final String DEVICE_TYPE_CMD = "DeviceType";
    private static final String DEVICE_INDEX_CMD = "DeviceIndex";
    private static final String OUTPUT_FORMAT_CMD = "OutputFormat";

    private static final String VIDEO_OUTPUT_CMD = "VideoOutput";
    /**
     * The Next commands are sent with the previous entry appended after a dash, so the server can
     * be walked through its list one entry at a time.
     */
    private static final String NEXT_VIDEO_OUTPUT_CMD = "NextVideoOutput";
    private static final String AUDIO_OUTPUT_CMD = "AudioOutput";
    private static final String NEXT_AUDIO_OUTPUT_CMD = "NextAudioOutput";

    /**
     * Polled by syncDevice, which waits until this reports false before it reads any device state.
     */
    private static final String DEVICE_UPDATING_CMD = "DeviceUpdating";
    private static final String PICTURE_ADJUSTMENT_SUPPORTED_CMD = "PictureAdjustmentSupported";
    private static final String VIDEO_STANDARD_SUPPORTED_CMD = "VideoStandardSupported";

    //Parameter commands - Picture Adjustment
    private static final String BRIGHTNESS_CMD = "Brightness";
    private static final String CONTRAST_CMD = "Contrast";
    private static final String SATURATION_CMD = "Saturation";

    //Parameter commands - Video Standard
    private static final String VIDEO_STANDARD_CMD = "VideoStandard";

    /**
     * Prefix of the remote object name, which setStreamNumber completes with the stream number.
     */
    private static final String SRC_NAME = "SrcMF";

    /**
     * Stays null until setStreamNumber runs, so every remote call made before then is addressed to
     * a null object name.
     */
    private String SRC_OBJ = null;

    /**
     * Set around each programmatic slider update so that the slider change listeners skip writing
     * the value back to the server.
     */
    private boolean settingSlider = false;
    /**
     * Daemon timer, so its thread does not keep the JVM alive. Each syncDevice call adds another
     * polling task to it.
     */
    private Timer timer = new Timer("UpdateMFDevice", true);

    /**
     * Event-thread flag that is true while syncDevice pushes server values into the controls, so
     * the combo box and spinner listeners ignore the changes they would otherwise report.
     */
    private boolean updatingGui = false;

    /**
     * Holds the device type that the output-format model was last built for. Comparing against it
     * avoids rebuilding the model, and so resetting its selection, when the type has not changed.
     */
    private int deviceType = 0x0; //Capture Device Type: 0-Video, 1-Audio
    private int streamNum = 0;
    private String streamName = "";

    /**
     * pack() lays the dialog out, and setSize(getSize()) then fixes that packed size as an
     * explicit size.
     */
    public SrcMFDialog(java.awt.Window parent, boolean modal) {
        super(parent, modal);
        initComponents();
        pack();
        setSize(getSize());
    }

    /**
     * Stores the name for the metadata dialog, which may be created later, and retitles both
     * dialogs. The metadata dialog is only retitled here if it already exists.
     */
    @Override
    public void setStreamName(String streamName) {
        this.streamName = streamName;
        setTitle(String.format("%s %s", streamName, NAME));
        if (metaDialog != null) {
            metaDialog.setTitle(String.format("%s %s Metadata", streamName, NAME));
        }
    }

    /**
     * Only the picture sliders are read directly here. Device state arrives later through the
     * timer in syncDevice, whose refresh reads the sliders once more after the device settles.
     */
    @Override
    protected void sync() {

        syncDevice(); //Also refreshes device type, device index and output format model
        syncBrightness();
        syncContrast();
        syncSaturation();
    }

    /**
     * For example, stream 2 gives the object name "SrcMF-2".
     */
    @Override
    protected void setStreamNumber(int streamNum) {
        this.streamNum = streamNum;
        SRC_OBJ = String.format("%s-%d", SRC_NAME, streamNum);
    }

    /**
     * Sends the current type, index and format as one command. When the type changes, the format
     * model is swapped first, so the format read afterwards is the new model's first entry rather
     * than a leftover from the other type.
     */
    private void setDevice() {
        int devType = deviceTypeValue.getSelectedIndex(); //Capture Device Type: 0-Video, 1-Audio
        if (devType != deviceType) {
            deviceType = devType;
            setOutputFormatModel(deviceType);
        }
        // The spinner model holds Integer values, so the cast unboxes directly. The index can be
        // -1, which the refresh treats as no device selected.
        int devIndex = (int) deviceIndexValue.getValue(); //Capture Device Index
        int format = Format.fromString((String) outputFormatValue.getSelectedItem());

        // The payload is three space-separated integers in type, index, format order, for example
        // "0 2 N" for video device 2 with format code N.
        remoteServer.setRemoteParameter(SRC_OBJ, DEVICE_CMD, String.format("%d %d %d", devType, devIndex, format));
    }

    /**
     * Polls every 100 ms, starting after 100 ms, until DeviceUpdating reads false, then queues a
     * single full refresh. Every user-triggered change ends by calling this, so the controls
     * always settle on what the server actually applied.
     */
    private void syncDevice() {
        //Poll until the device has finished updating, then refresh the GUI once
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so only this read happens off the event thread. All
                // reads that feed controls happen inside the queued block.
                boolean devUpdating = remoteServer.getRemoteParameterAsBoolean(SRC_OBJ, DEVICE_UPDATING_CMD);
                if (!devUpdating) {
                    // The controls and updatingGui belong to the event thread, so the refresh runs
                    // there, after any user edit already queued.
                    java.awt.EventQueue.invokeLater(() -> {
                        try {
                            // Every combo box and spinner update below fires its listener
                            // synchronously, and this flag makes those listeners return without
                            // calling setDevice or syncDevice again, which would otherwise start a
                            // new write and poll cycle on each refresh.
                            updatingGui = true;
                            int devType = remoteServer.getRemoteParameterAsInt(SRC_OBJ, DEVICE_TYPE_CMD);
                            deviceTypeValue.setSelectedIndex(devType);
                            int devIndex = remoteServer.getRemoteParameterAsInt(SRC_OBJ, DEVICE_INDEX_CMD);
                            deviceIndexValue.setValue(devIndex);

                            // The format model must match the server's device type before the
                            // server's format is selected, because a video format name is not in
                            // the audio list and the other way round.
                            if (devType != deviceType) {
                                deviceType = devType;
                                setOutputFormatModel(deviceType);
                            }
                            int format = remoteServer.getRemoteParameterAsInt(SRC_OBJ, OUTPUT_FORMAT_CMD);
                            outputFormatValue.setSelectedItem(Format.toString(format));

                            // The three sliders are enabled or disabled together from one
                            // capability flag.
                            boolean picAdjSupport = remoteServer.getRemoteParameterAsBoolean(SRC_OBJ, PICTURE_ADJUSTMENT_SUPPORTED_CMD);
                            brightnessValue.setEnabled(picAdjSupport);
                            contrastValue.setEnabled(picAdjSupport);
                            saturationValue.setEnabled(picAdjSupport);

                            boolean vidStandardSupport = remoteServer.getRemoteParameterAsBoolean(SRC_OBJ, VIDEO_STANDARD_SUPPORTED_CMD);
                            videoStandardValue.setEnabled(vidStandardSupport);

                            // The settings list and the video standard depend on the index just
                            // read, and they use deviceType, which was updated above, so these
                            // calls must come after the type check.
                            syncSettings(devIndex);
                            syncBrightness();
                            syncContrast();
                            syncSaturation();
                            syncVideoStandard(devIndex);
                        } finally {
                            updatingGui = false;
                        }
                    });
                    // Reached once the refresh is queued; while the device is still updating, the
                    // task stays scheduled.
                    cancel();
                }
            }
        }, 100, 100);
    }

    private void syncSettings(int devIndex) {
        if (deviceType == 0) {// Video
            settingsLabel.setText("Video Resolution");
            settingsValue.setEnabled(false);
            if (devIndex >= 0) {
                String currVidOut = remoteServer.getRemoteParameterAsString(SRC_OBJ, VIDEO_OUTPUT_CMD);
                ArrayList<String> vidItems = new ArrayList<>();
                //Query all the supported video outputs
                String vidOut = "0x0@0";
                String cmd = String.format("%s-%s", NEXT_VIDEO_OUTPUT_CMD, vidOut);
                vidOut = remoteServer.getRemoteParameterAsString(SRC_OBJ, cmd);
                int index = 0;
                int currIndex = 0;
                // A null reply also ends the walk, so the list holds only the entries received
                // before it.
                while (vidOut != null && !vidOut.equals("0x0@0.0")) {
                    vidItems.add(vidOut + "fps");
                    // Matched against the raw server string before the "fps" suffix is added. If
                    // nothing matches, currIndex stays 0 and the first entry is selected.
                    if (currVidOut.equals(vidOut)) {
                        currIndex = index;
                    }
                    vidOut = remoteServer.getRemoteParameterAsString(SRC_OBJ, String.format("%s-%s", NEXT_VIDEO_OUTPUT_CMD, vidOut));
                    index++;
                }
                // Replacing the model and selecting an item can fire the action listener. That
                // listener ignores it here, because this runs inside syncDevice's updatingGui
                // block.
                settingsValue.setModel(new DefaultComboBoxModel<>(vidItems.toArray(new String[0])));
                // Guards against an empty list: with no entries, 0 < 0 fails and no selection is
                // attempted.
                if (0 <= currIndex && currIndex < vidItems.size()) {
                    settingsValue.setSelectedIndex(currIndex);
                }
                settingsValue.setEnabled(true);
            }

        } else { // Audio
            settingsLabel.setText("Audio Resolution:");
            settingsValue.setEnabled(false);
            if (devIndex >= 0) {
                String currAudOut = remoteServer.getRemoteParameterAsString(SRC_OBJ, AUDIO_OUTPUT_CMD);
                ArrayList<String> audItems = new ArrayList<>();
                //Query all the supported audio outputs
                String audOut = "0@0";
                String cmd = String.format("%s-%s", NEXT_AUDIO_OUTPUT_CMD, audOut);
                audOut = remoteServer.getRemoteParameterAsString(SRC_OBJ, cmd);
                int index = 0;
                int currIndex = 0;
                while (audOut != null && !audOut.equals("0@")) {
                    audItems.add(audOut + "Hz");
                    if (currAudOut.equals(audOut)) {
                        currIndex = index;
                    }
                    audOut = remoteServer.getRemoteParameterAsString(SRC_OBJ, String.format("%s-%s", NEXT_AUDIO_OUTPUT_CMD, audOut));
                    index++;
                }
                settingsValue.setModel(new DefaultComboBoxModel<>(audItems.toArray(new String[0])));
                if (0 <= currIndex && currIndex < audItems.size()) {
                    settingsValue.setSelectedIndex(currIndex);
                }
                settingsValue.setEnabled(true);
            }
            // Leaves the combo box enabled only when a real device index was given.
            settingsValue.setEnabled(devIndex >= 0);
        }
    }

    /**
     * The flag makes the slider's change listener skip the server write that setValue would
     * otherwise trigger, which would echo the value straight back.
     */
    private void syncBrightness() {
        int brightness = remoteServer.getRemoteParameterAsInt(SRC_OBJ, BRIGHTNESS_CMD);
        settingSlider = true;
        brightnessValue.setValue(brightness);
        settingSlider = false;
    }

    private void syncContrast() {
        int contrast = remoteServer.getRemoteParameterAsInt(SRC_OBJ, CONTRAST_CMD);
        settingSlider = true;
        contrastValue.setValue(contrast);
        settingSlider = false;
    }

    private void syncSaturation() {
        int saturation = remoteServer.getRemoteParameterAsInt(SRC_OBJ, SATURATION_CMD);
        settingSlider = true;
        saturationValue.setValue(saturation);
        settingSlider = false;

    }

    /**
     * A standard is read only for video devices with an index of 0 or higher. In every other case
     * the combo box is disabled, overriding the enable state that syncDevice set from the support
     * flag.
     */
    private void syncVideoStandard(int devIndex) {
        if (deviceType == 0 && devIndex >= 0) {
            int videoStandard = remoteServer.getRemoteParameterAsInt(SRC_OBJ, VIDEO_STANDARD_CMD);
            videoStandardValue.setSelectedItem(VideoStandard.toString(videoStandard));
        }
        if (deviceType != 0 || devIndex < 0) {
            videoStandardValue.setEnabled(false);
        }
    }

    /**
     * Video offers YUY2 and RGB24, audio offers PCM and IEEE float. The first entry of each becomes
     * the selection once the model is replaced.
     */
    private void setOutputFormatModel(int devType) {
        String[] items = null;
        // Any type other than 0 is treated as audio.
        if (devType == 0) { //video
            String[] vidItems = {Format.toString(Format.YUY2), Format.toString(Format.RGB24)};
            items = vidItems;
        } else { //audio
            String[] audItems = {Format.toString(Format.PCM), Format.toString(Format.IEEE_FLOAT)};
            items = audItems;
        }
        outputFormatValue.setModel(new DefaultComboBoxModel<>(items));
    }

    /**
     * Builds the layout in a two-column GridBagLayout: labels in column 0, controls in the next
     * column, and the slider panel and metadata button spanning both columns.
     */
    private void initComponents() {

        inputSelectGroup = new ButtonGroup();
        deviceTypeLabel = new JLabel();
        deviceTypeValue = new JComboBox<>();
        deviceIndexLabel = new JLabel();
        deviceIndexValue = new JSpinner();
        outputFormatLabel = new JLabel();
        outputFormatValue = new JComboBox<>();
        videoStandardLabel = new JLabel();
        videoStandardValue = new JComboBox<>();
        settingsLabel = new JLabel();
        settingsValue = new JComboBox<>();
        pictureAdjustmentPanel = new JPanel();
        brightnessLabel = new JLabel();
        contrastLabel = new JLabel();
        saturationLabel = new JLabel();
        brightnessValue = new JSlider();
        contrastValue = new JSlider();
        saturationValue = new JSlider();
        metadataButton = new JButton();

        // DISPOSE_ON_CLOSE releases the dialog when closed. The timer is a daemon, so a polling
        // task left on it does not block exit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Media Foundation Source");
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        deviceTypeLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        deviceTypeLabel.setText("Capture Device Type:");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(deviceTypeLabel, gridBagConstraints);

        deviceTypeValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        deviceTypeValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Video", "Audio"}));
        deviceTypeValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deviceTypeValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(deviceTypeValue, gridBagConstraints);

        deviceIndexLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        deviceIndexLabel.setText("Capture Device Index:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(deviceIndexLabel, gridBagConstraints);

        deviceIndexValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // The minimum of -1 lets the user pick "no device", and there is no upper bound. The
        // refresh in syncDevice replaces this value with the server's index.
        deviceIndexValue.setModel(new javax.swing.SpinnerNumberModel(0, -1, null, 1));
        deviceIndexValue.setValue(10);
        deviceIndexValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                deviceIndexValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(deviceIndexValue, gridBagConstraints);

        outputFormatLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        outputFormatLabel.setText("Output Format:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(outputFormatLabel, gridBagConstraints);

        outputFormatValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        outputFormatValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{Format.toString(Format.YUY2), Format.toString(Format.RGB24)}));
        outputFormatValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                outputFormatValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(outputFormatValue, gridBagConstraints);

        videoStandardLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        videoStandardLabel.setText("Video Standard:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(videoStandardLabel, gridBagConstraints);

        videoStandardValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // These names are sent back as codes through VideoStandard.fromString, so the entries must
        // be names that class accepts. The box starts disabled until the server reports support.
        videoStandardValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"NTSC_M", "NTSC_M_J", "NTSC_433", "PAL_B", "PAL_D", "PAL_H", "PAL_I", "PAL_M", "PAL_N", "PAL_60", "SECAM_B", "SECAM_D", "SECAM_G", "SECAM_H", "SECAM_K", "SECAM_K1", "SECAM_L", "SECAM_L1"}));
        videoStandardValue.setEnabled(false);
        videoStandardValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                videoStandardValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        getContentPane().add(videoStandardValue, gridBagConstraints);

        settingsLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        settingsLabel.setText("Video Resolution:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(settingsLabel, gridBagConstraints);

        settingsValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        settingsValue.setEnabled(false);
        settingsValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                settingsValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(settingsValue, gridBagConstraints);

        pictureAdjustmentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Picture Adjustment", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11))); // NOI18N
        pictureAdjustmentPanel.setLayout(new java.awt.GridBagLayout());

        brightnessLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        brightnessLabel.setText("Brightness:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        pictureAdjustmentPanel.add(brightnessLabel, gridBagConstraints);

        contrastLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        contrastLabel.setText("Contrast:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        pictureAdjustmentPanel.add(contrastLabel, gridBagConstraints);

        saturationLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        saturationLabel.setText("Saturation:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        pictureAdjustmentPanel.add(saturationLabel, gridBagConstraints);

        brightnessValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        // Each slider runs from 0 to 255 and starts at 128 until the first sync reads the server
        // value.
        brightnessValue.setMaximum(255);
        brightnessValue.setPaintTicks(true);
        brightnessValue.setValue(128);
        brightnessValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                brightnessValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        pictureAdjustmentPanel.add(brightnessValue, gridBagConstraints);

        contrastValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        contrastValue.setMaximum(255);
        contrastValue.setPaintTicks(true);
        contrastValue.setValue(128);
        contrastValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                contrastValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        pictureAdjustmentPanel.add(contrastValue, gridBagConstraints);

        saturationValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        saturationValue.setMaximum(255);
        saturationValue.setPaintTicks(true);
        saturationValue.setValue(128);
        saturationValue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                saturationValueStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        pictureAdjustmentPanel.add(saturationValue, gridBagConstraints);

        // The picture panel sits in row 6 and the metadata button in row 7, below the five label
        // and control rows 0 to 4.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        getContentPane().add(pictureAdjustmentPanel, gridBagConstraints);

        metadataButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
        metadataButton.setText("Metadata...");
        metadataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                metadataButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        getContentPane().add(metadataButton, gridBagConstraints);

        pack();
    }

    /**
     * The spinner, format and type handlers all resend the whole device triple and then poll for
     * the result. The guard keeps them quiet while syncDevice is writing the server's values into
     * those controls.
     */
    private void deviceIndexValueStateChanged(javax.swing.event.ChangeEvent evt) {
        if (!updatingGui) {
            setDevice();
            syncDevice();
        }
    }

    private void outputFormatValueActionPerformed(java.awt.event.ActionEvent evt) {
        if (!updatingGui) {
            setDevice();
            syncDevice();
        }
    }

    /**
     * The server value is read back right after the write, so the slider shows whatever the server
     * accepted rather than the raw drag position.
     */
    private void brightnessValueStateChanged(javax.swing.event.ChangeEvent evt) {
        if (!settingSlider) {
            remoteServer.setRemoteParameter(SRC_OBJ, BRIGHTNESS_CMD, brightnessValue.getValue());
            syncBrightness();
        }
    }

    private void contrastValueStateChanged(javax.swing.event.ChangeEvent evt) {
        if (!settingSlider) {
            remoteServer.setRemoteParameter(SRC_OBJ, CONTRAST_CMD, contrastValue.getValue());
            syncContrast();
        }
    }

    private void saturationValueStateChanged(javax.swing.event.ChangeEvent evt) {
        if (!settingSlider) {
            remoteServer.setRemoteParameter(SRC_OBJ, SATURATION_CMD, saturationValue.getValue());
            syncSaturation();
        }
    }

    /**
     * The standard is sent by itself, but the whole device is re-synced afterwards, because the
     * change can leave the device updating.
     */
    private void videoStandardValueActionPerformed(java.awt.event.ActionEvent evt) {
        if (!updatingGui) {
            int videoStandard = VideoStandard.fromString((String) videoStandardValue.getSelectedItem());
            remoteServer.setRemoteParameter(SRC_OBJ, VIDEO_STANDARD_CMD, videoStandard);
            syncDevice();
        }
    }

    private void deviceTypeValueActionPerformed(java.awt.event.ActionEvent evt) {
        if (!updatingGui) {
            setDevice();
            syncDevice();
        }
    }

    /**
     * The metadata dialog is created once on first use and then reused. Its contents are re-synced
     * each time before it is shown.
     */
    private void metadataButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (metaDialog == null) {
            // Built non-modal, so it can stay open next to this dialog.
            metaDialog = new MetadataDialog((java.awt.Frame) this.getParent(), false);
            metaDialog.setObject(SRC_OBJ);
            metaDialog.setup(remoteServer, streamNum);
            metaDialog.setTitle(String.format("%s %s Metadata", streamName, NAME));
        }
        metaDialog.syncMetadata();
        metaDialog.setLocationRelativeTo(this.getParent());
        metaDialog.setVisible(true);
    }

    private void settingsValueActionPerformed(java.awt.event.ActionEvent evt) {
        if (!updatingGui) {
            String val = ((String) settingsValue.getSelectedItem());
            if (deviceType == 0) { //video
                //Remove "fps" from string
                String valNoFps = val.replace("fps", "");
                remoteServer.setRemoteParameter(SRC_OBJ, VIDEO_OUTPUT_CMD, valNoFps);
            } else {
                //Remove "Hz" from string
                String valNoHz = val.replace("Hz", "");
                remoteServer.setRemoteParameter(SRC_OBJ, AUDIO_OUTPUT_CMD, valNoHz);
            }
            syncDevice();
        }
    }

    /**
     * Swing controls created in initComponents. The event-thread code reads them and changes them
     * as state is sent to or received from the server.
     */
    private JLabel brightnessLabel;
    private JSlider brightnessValue;
    private JLabel contrastLabel;
    private JSlider contrastValue;
    private JLabel deviceIndexLabel;
    private JSpinner deviceIndexValue;
    private JLabel deviceTypeLabel;
    private JComboBox<String> deviceTypeValue;
    private ButtonGroup inputSelectGroup;
    private JButton metadataButton;
    private JLabel outputFormatLabel;
    private JComboBox<String> outputFormatValue;
    private JPanel pictureAdjustmentPanel;
    private JLabel saturationLabel;
    private JSlider saturationValue;
    private JLabel settingsLabel;
    private JComboBox<String> settingsValue;
    private JLabel videoStandardLabel;
    private JComboBox<String> videoStandardValue;
}
