/*
 * Swing dialog that edits one DirectShow capture source on a remote server, addressed by the
 * object name SRC_OBJ built from the stream number. User edits in the controls are written with
 * remoteServer.setRemoteParameter and then read back, so the controls end up showing what the
 * server reports rather than what was typed. Device changes go through syncDevice, which polls on
 * a daemon timer until the server says the device has settled and then rebuilds the whole form on
 * the event thread. Two flags, updatingGui and settingSlider, mark programmatic updates so the
 * change listeners do not send those values back to the server. setStreamNumber has to run before
 * sync or any handler, because every remote call is keyed by SRC_OBJ.
 */
package spx.av.svr;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JRadioButton;

import spx.av.ConnectType;
import spx.av.Format;
import spx.av.VideoStandard;

public class SrcDShowDialog extends ComponentDialog
{
  /**
   * Parameter names sent to the server. NEXT_VIDEO_OUTPUT_CMD, NEXT_AUDIO_OUTPUT_CMD and
   * INPUT_TYPE_CMD are joined with "-" and a value to form per-item queries, such as InputType-2
   * for the third input.
   */
  private final static String DEVICE_CMD = "Device";
  private final static String DEVICE_TYPE_CMD = "DeviceType";
  private final static String DEVICE_INDEX_CMD = "DeviceIndex";
  private final static String OUTPUT_FORMAT_CMD = "OutputFormat";
  private final static String VIDEO_OUTPUT_CMD = "VideoOutput";
  private final static String NEXT_VIDEO_OUTPUT_CMD = "NextVideoOutput";
  private final static String AUDIO_OUTPUT_CMD = "AudioOutput";
  private final static String NEXT_AUDIO_OUTPUT_CMD = "NextAudioOutput";
  private final static String DEVICE_UPDATING_CMD = "DeviceUpdating";
  private final static String PICTURE_ADJUSTMENT_SUPPORTED_CMD = "PictureAdjustmentSupported";
  private final static String VIDEO_STANDARD_SUPPORTED_CMD = "VideoStandardSupported";
  private final static String BRIGHTNESS_CMD = "Brightness";
  private final static String CONTRAST_CMD = "Contrast";
  private final static String SATURATION_CMD = "Saturation";
  private final static String VIDEO_STANDARD_CMD = "VideoStandard";
  private final static String NUM_INPUTS_CMD = "NumInputs";
  private final static String INPUT_TYPE_CMD = "InputType";
  private final static String INPUT_NUM_CMD = "InputNum";
  private final static String VIDEO_COMPRESSION_SUPPORTED_CMD = "VideoCompressionSupported";
  private final static String QUALITY_CMD = "Quality";

  /**
   * Prefix of SRC_OBJ; setStreamNumber(3) turns it into the object name SrcDShow-3.
   */
  private final static String SRC_NAME = "SrcDShow";

  /**
   * Remote object name used by every get and set call in this dialog; it stays null until
   * setStreamNumber sets it.
   */
  private String SRC_OBJ = null;
  /**
   * True only while a sync method moves a slider, so the slider change listeners skip writing that
   * value back to the server.
   */
  private boolean settingSlider = false;
  /**
   * Radios built by the latest initInputs call, kept so the next call can take them out of
   * inputSelectGroup before building new ones.
   */
  private LinkedList<Component> inputRadios = new LinkedList<>();

  /**
   * Created as a daemon timer, so its thread does not keep the JVM alive; every syncDevice call
   * schedules one polling task on it.
   */
  private Timer timer = new Timer("UpdateDShowDevice", true);

  /**
   * Last device type applied to the output format list: 0 is video, anything else is audio. It
   * starts at 0 to match the video formats that initComponents loads, and it decides the branch
   * taken in syncSettings, syncVideoStandard and settingsValueActionPerformed.
   */
  private int deviceType = 0;
  /**
   * True while the refresh posted by syncDevice writes into the controls, so the combo and spinner
   * handlers ignore the events those writes fire.
   */
  private boolean updatingGui = false;
  /**
   * Kept for the metadata dialog, which receives it in setup when it is first created.
   */
  private int streamNum = 0;
  /**
   * Kept so a metadata dialog created later can get the same stream name in its title.
   */
  private String streamName = "";

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JLabel brightnessLabel;
  private javax.swing.JSlider brightnessValue;
  private javax.swing.JLabel contrastLabel;
  private javax.swing.JSlider contrastValue;
  private javax.swing.JLabel deviceIndexLabel;
  private javax.swing.JSpinner deviceIndexValue;
  private javax.swing.JLabel deviceTypeLabel;
  private javax.swing.JComboBox<String> deviceTypeValue;
  private javax.swing.JPanel inputPanel;
  private javax.swing.ButtonGroup inputSelectGroup;
  private javax.swing.JButton metadataButton;
  private javax.swing.JLabel noInputsLabel;
  private javax.swing.JLabel outputFormatLabel;
  private javax.swing.JComboBox<String> outputFormatValue;
  private javax.swing.JPanel pictureAdjustmentPanel;
  private javax.swing.JLabel qualityLabel;
  private javax.swing.JSpinner qualityValue;
  private javax.swing.JLabel saturationLabel;
  private javax.swing.JSlider saturationValue;
  private javax.swing.JLabel settingsLabel;
  private javax.swing.JComboBox<String> settingsValue;
  private javax.swing.JPanel videoCompressionPanel;
  private javax.swing.JLabel videoStandardLabel;
  private javax.swing.JComboBox<String> videoStandardValue;
  // End of variables declaration//GEN-END:variables

  /**
   * Creates new form SrcDShowDialog
   */
  public SrcDShowDialog(Window parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
  }
  
  @Override
  public void setStreamName(String streamName)
  {
    this.streamName = streamName;
    setTitle(String.format("%s DirectShow Source", streamName));
    // metaDialog is only created by the Metadata button, so before that there is no title to
    // update; the title is set again at creation.
    if (metaDialog != null)
      metaDialog.setTitle(String.format("%s DirectShow Source Metadata", streamName));
  }
  
  @Override
  public void sync()
  {
    // syncDevice only schedules polling and returns at once, so the slider and input calls below
    // run first with the server's current values, and the full refresh follows once the device has
    // settled.
    syncDevice();
    syncBrightness();
    syncContrast();
    syncSaturation();    
    initInputs();
  }

  @Override
  protected void setStreamNumber(int streamNum)
  {
    this.streamNum = streamNum;
    // All remote calls are addressed by this name, e.g. stream 3 gives SrcDShow-3.
    SRC_OBJ = String.format("%s-%d", SRC_NAME, streamNum);
  }
  
  /**
   * Sends device type, device index and output format together as one DEVICE_CMD value, so
   * changing any one of the three controls resends all three.
   */
  private void setDevice()
  {
    int devType = deviceTypeValue.getSelectedIndex(); 
    // The format list is rebuilt before the format is read, so the format sent always belongs to
    // the device type being sent.
    if (devType != deviceType)
    {
      deviceType = devType;
      setOutputFormatModel(deviceType);
    }
    
    int devIndex = (int) deviceIndexValue.getValue();
    // After a rebuild, DefaultComboBoxModel selects its first entry, so switching from Video to
    // Audio sends PCM whatever format was shown before.
    int format = Format.fromString((String) outputFormatValue.getSelectedItem());
    // Formatted as three space-separated integers: device type 1 with index 2 sends "1 2 "
    // followed by the PCM format code.
    remoteServer.setRemoteParameter(SRC_OBJ, DEVICE_CMD, String.format("%d %d %d",
            devType, devIndex, format));
  }

  private void syncDevice()
  {
    // Polls every 100 ms on the timer thread until the server reports the device is no longer
    // updating, then has the event thread fill the whole form once and cancels itself. Each call adds its own
    // repeating task, so several quick edits leave several tasks running until each sees a settled
    // device.
    timer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        boolean devUpdating = remoteServer.getRemoteParameterAsBoolean(SRC_OBJ, DEVICE_UPDATING_CMD);
        if (devUpdating == false)
        {
          // The controls and updatingGui belong to the event thread, so the refresh runs there,
          // after any user edit already queued.
          java.awt.EventQueue.invokeLater(() ->
          {
            try
            {
              updatingGui = true;
            
              // The type is read and shown first, because the output format list and the later
              // sync steps depend on it.
              int devType = remoteServer.getRemoteParameterAsInt(SRC_OBJ, DEVICE_TYPE_CMD);
              deviceTypeValue.setSelectedIndex(devType);

              int devIndex = remoteServer.getRemoteParameterAsInt(SRC_OBJ, DEVICE_INDEX_CMD);
              deviceIndexValue.setValue(devIndex);

              // The list must match the device type before setSelectedItem below, because a
              // non-editable JComboBox ignores an item that is not in its list.
              if (devType != deviceType)
              {
                deviceType = devType;
                setOutputFormatModel(deviceType);
              }
            
              int format = remoteServer.getRemoteParameterAsInt(SRC_OBJ, OUTPUT_FORMAT_CMD);
              outputFormatValue.setSelectedItem(Format.toString(format));

              // The three sliders share one support flag; the video standard and quality controls
              // each get their own flag just below.
              boolean picAdjSupport = remoteServer.getRemoteParameterAsBoolean(SRC_OBJ,
                      PICTURE_ADJUSTMENT_SUPPORTED_CMD);
              brightnessValue.setEnabled(picAdjSupport);
              contrastValue.setEnabled(picAdjSupport);
              saturationValue.setEnabled(picAdjSupport);

              boolean vidStandardSupport = remoteServer.getRemoteParameterAsBoolean(SRC_OBJ,
                      VIDEO_STANDARD_SUPPORTED_CMD);
              videoStandardValue.setEnabled(vidStandardSupport);

              boolean vidCompressSupport = remoteServer.getRemoteParameterAsBoolean(SRC_OBJ,
                      VIDEO_COMPRESSION_SUPPORTED_CMD);
              qualityValue.setEnabled(vidCompressSupport);

              // These steps use the deviceType value updated above, so the video or audio branch
              // matches the device the server reported.
              syncSettings(devIndex);
              syncBrightness();
              syncContrast();
              syncSaturation();
              syncVideoStandard(devIndex);
              syncQuality();
              initInputs();
            }
            finally
            {
              updatingGui = false;
            }
          });
          // Runs once the refresh is queued, so a device that is still updating is simply polled
          // again on the next tick.
          cancel();
        }
      }
    }, 100, 100);
  }

  /**
   * Fills the resolution combo for the current device type by walking a list the server hands out
   * one entry at a time. Each query names the previous entry and gets the next, starting from a
   * seed value, until the server returns null or the end value tested in the loop. With no device
   * (devIndex below zero) the combo is disabled and keeps its old entries.
   */
  private void syncSettings(int devIndex)
  {
    if (deviceType == 0) // video
    {
      settingsLabel.setText("Video Resolution:");
      settingsValue.setEnabled(false);
      if (devIndex >= 0)
      {
        // The current output is fetched first so the walk can remember its position in the list.
        String currVidOut = remoteServer.getRemoteParameterAsString(SRC_OBJ, VIDEO_OUTPUT_CMD);
        ArrayList<String> vidItems = new ArrayList<>();
        String vidOut = "0x0@0.0";
        // The seed is sent as the key of the first query, so the first returned entry is the first
        // real item.
        String cmd = String.format("%s-%s", NEXT_VIDEO_OUTPUT_CMD, vidOut);
        vidOut = remoteServer.getRemoteParameterAsString(SRC_OBJ, cmd);
        int index = 0;
        // Stays 0 when the current output is not found, so the first entry is selected; entries
        // (for example) A, B, C with B current give currIndex 1.
        int currIndex = 0;
        while ((vidOut != null) && (! vidOut.equals("0x0@0.0")))
        {
          vidItems.add(vidOut + "fps");
          // Compared before the "fps" suffix is added, since the server value carries no suffix.
          if (currVidOut.equals(vidOut))
            currIndex = index;
          vidOut = remoteServer.getRemoteParameterAsString(SRC_OBJ, String.format( "%s-%s",
                  NEXT_VIDEO_OUTPUT_CMD, vidOut));
          ++index;
        }
        settingsValue.setModel(new DefaultComboBoxModel<>(vidItems.toArray(new String[0])));
        // Guards the empty case: with no entries, 0 < 0 fails and no selection is attempted on the
        // empty model.
        if ((0 <= currIndex) && (currIndex < vidItems.size() ))
          settingsValue.setSelectedIndex(currIndex);
        // Enabled only after the new model and selection are in place, which happens inside the
        // updatingGui window of syncDevice.
        settingsValue.setEnabled(true);
      }
    }
    else // audio
    {
      // Same walk as the video branch, with "Hz" appended to each entry and AUDIO_OUTPUT_CMD as
      // the current value.
      settingsLabel.setText("Audio Resolution:");     
      settingsValue.setEnabled(false);
     if (devIndex >= 0)
      {
        String currAudOut = remoteServer.getRemoteParameterAsString(SRC_OBJ, AUDIO_OUTPUT_CMD);
        ArrayList<String> audItems = new ArrayList<>();
        String audOut = "0@0";
        String cmd = String.format("%s-%s", NEXT_AUDIO_OUTPUT_CMD, audOut);
        audOut = remoteServer.getRemoteParameterAsString(SRC_OBJ, cmd);
        int index = 0;
        int currIndex = 0;
        while ((audOut != null) && (! audOut.equals("0@")))
        {
          audItems.add(audOut + "Hz");
          if (currAudOut.equals(audOut))
            currIndex = index;
          audOut = remoteServer.getRemoteParameterAsString(SRC_OBJ, String.format( "%s-%s",
                  NEXT_AUDIO_OUTPUT_CMD, audOut));
          ++index;
        }
        settingsValue.setModel(new DefaultComboBoxModel<>(audItems.toArray(new String[0])));
        if ((0 <= currIndex) && (currIndex < audItems.size() ))
          settingsValue.setSelectedIndex(currIndex);
        settingsValue.setEnabled(true);
      }
     // Final enabled state for the audio branch follows only whether a device index is set.
     settingsValue.setEnabled(devIndex >= 0);
    }
  }
  
  /**
   * JSlider fires its change listeners inside setValue when the value changes, so settingSlider is
   * raised around that call to stop brightnessValueStateChanged from writing the value back.
   */
  private void syncBrightness()
  {
    int brightness = remoteServer.getRemoteParameterAsInt(SRC_OBJ, BRIGHTNESS_CMD);
    settingSlider = true;
    brightnessValue.setValue(brightness);
    settingSlider = false;
  }

  private void syncContrast()
  {
    int contrast = remoteServer.getRemoteParameterAsInt(SRC_OBJ, CONTRAST_CMD);
    settingSlider = true;
    contrastValue.setValue(contrast);
    settingSlider = false;
  }

  private void syncSaturation()
  {
    int saturation = remoteServer.getRemoteParameterAsInt(SRC_OBJ, SATURATION_CMD);
    settingSlider = true;
    saturationValue.setValue(saturation);
    settingSlider = false;
  }
  
  /**
   * Reads the video standard only for a video device with an index set; for audio or no device the
   * combo is disabled, overriding the support flag set earlier in the refresh.
   */
  private void syncVideoStandard(int devIndex)
  {    
    if ((deviceType == 0) && (devIndex >= 0))
    {
      int videoStandard = remoteServer.getRemoteParameterAsInt(SRC_OBJ, VIDEO_STANDARD_CMD);
      // setSelectedItem on this non-editable combo selects only a string already in its list, so
      // VideoStandard.toString has to return one of the names loaded in initComponents for a
      // selection to show.
      videoStandardValue.setSelectedItem(VideoStandard.toString(videoStandard));
    }
    if ((deviceType != 0) || (devIndex < 0))
      videoStandardValue.setEnabled(false);
  }
  
  /**
   * INPUT_NUM is used as a position in inputPanel. This holds because initInputs adds one radio
   * per input in index order. A negative number or one past the last radio leaves the selection
   * unchanged.
   */
  private void syncInput()
  {
    int inputNum = remoteServer.getRemoteParameterAsInt(SRC_OBJ, INPUT_NUM_CMD);
    Component[] components = inputPanel.getComponents();
    if (inputNum < 0 || components.length <= inputNum)
      return;
    ((JRadioButton) components[inputNum]).setSelected(true);
  }
  
  private void syncQuality()
  {
    // Sets the spinner to whatever the server reports, which is also how qualityValueStateChanged
    // shows the server's value after a write.
    int quality = remoteServer.getRemoteParameterAsInt(SRC_OBJ, QUALITY_CMD);
    qualityValue.setValue(quality);
  }

  /**
   * Rebuilds the input radio list from the server: one radio per reported input in index order, or
   * the noInputsLabel when the count is zero or negative. The dialog is then re-packed to fit the
   * new number of rows.
   */
  private void initInputs()
  {
    // Clears the label and any old radios, so the panel holds only what is added below.
    inputPanel.removeAll();
    // The old radios leave the group too, so only the ones built below stay referenced.
    for (Component radio : inputRadios)
      inputSelectGroup.remove((JRadioButton) radio);
    inputRadios.clear();
    
    // The input count decides between radios and the placeholder label; for example, 0 shows "No
    // input selection available".
    int numInputs = remoteServer.getRemoteParameterAsInt(SRC_OBJ, NUM_INPUTS_CMD);
    if (numInputs > 0)
    {
      for (int i = 0; i < numInputs; ++i)
      {
        // Each input's connection type comes from its own query, InputType-0, InputType-1 and so
        // on, and is shown in the radio's text.
        int connectType = remoteServer.getRemoteParameterAsInt(SRC_OBJ,
                String.format("%s-%d", INPUT_TYPE_CMD, i));
        JRadioButton radio = new JRadioButton(String.format("Input-%d %s", i,
                ConnectType.toString(connectType)));
        // The radio joins inputSelectGroup, so selecting one deselects the rest, and inputRadios,
        // so the next rebuild can remove it from the group.
        inputRadios.add(radio);
        inputSelectGroup.add(radio);
        radio.addActionListener(new java.awt.event.ActionListener()
        {
          @Override
          public void actionPerformed(java.awt.event.ActionEvent evt)
          {
            inputRadioActionPerformed(evt);
          }
        });
        inputPanel.add(radio);
      }
      
      // Runs after every radio is in the panel, because syncInput picks the radio by its position
      // there.
      syncInput();
    }
    else
      inputPanel.add(noInputsLabel);
    
    // Swing does not lay out a panel again after components are added or removed, so revalidate
    // and repaint are needed for the new rows to appear.
    inputPanel.revalidate();
    inputPanel.repaint();
    
    // The dialog is not resizable by the user, so pack is what grows or shrinks it to the new
    // number of input rows.
    pack();
    setSize(getSize());
  }

  /**
   * Replaces the output format list with the formats for the given device type: three video
   * formats for 0 and only PCM for any other value. The new model selects its first entry, which
   * setDevice relies on after a type change.
   */
  private void setOutputFormatModel(int devType)
  {
    String[] items = null;
    if (devType == 0) // video
    {
      String[] vidItems = {
        Format.toString(Format.YUY2),
        Format.toString(Format.RGB24),
        Format.toString(Format.H264)
      };
      items = vidItems;
    }
    else // audio
    {
      String[] audItems = {
        Format.toString(Format.PCM)
      };
      items = audItems;
    }
    outputFormatValue.setModel(new DefaultComboBoxModel<>(items));
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents()
  {

    // Builds all controls, places them in a GridBagLayout and connects each one to its handler
    // method below.
    inputSelectGroup = new javax.swing.ButtonGroup();
    deviceTypeLabel = new javax.swing.JLabel();
    deviceTypeValue = new javax.swing.JComboBox<>();
    deviceIndexLabel = new javax.swing.JLabel();
    deviceIndexValue = new javax.swing.JSpinner();
    outputFormatLabel = new javax.swing.JLabel();
    outputFormatValue = new javax.swing.JComboBox<>();
    videoStandardLabel = new javax.swing.JLabel();
    videoStandardValue = new javax.swing.JComboBox<>();
    settingsLabel = new javax.swing.JLabel();
    settingsValue = new javax.swing.JComboBox<>();
    pictureAdjustmentPanel = new javax.swing.JPanel();
    brightnessLabel = new javax.swing.JLabel();
    contrastLabel = new javax.swing.JLabel();
    saturationLabel = new javax.swing.JLabel();
    brightnessValue = new javax.swing.JSlider();
    contrastValue = new javax.swing.JSlider();
    saturationValue = new javax.swing.JSlider();
    inputPanel = new javax.swing.JPanel();
    noInputsLabel = new javax.swing.JLabel();
    videoCompressionPanel = new javax.swing.JPanel();
    qualityLabel = new javax.swing.JLabel();
    qualityValue = new javax.swing.JSpinner();
    metadataButton = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Direct Show Source");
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
    // Index 0 is Video and 1 is Audio, matching the deviceType values tested elsewhere, so
    // setSelectedIndex in syncDevice can use the server's type code directly.
    deviceTypeValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Video", "Audio" }));
    deviceTypeValue.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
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
    // Spinner allows -1 and up with no upper bound; -1 is the value that syncSettings and
    // syncVideoStandard treat as no device selected.
    deviceIndexValue.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(-1), null, Integer.valueOf(1)));
    deviceIndexValue.setValue(10);
    deviceIndexValue.addChangeListener(new javax.swing.event.ChangeListener()
    {
      public void stateChanged(javax.swing.event.ChangeEvent evt)
      {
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
    // Starts with the video formats, matching the initial deviceType of 0 so no rebuild is needed
    // before the first device sync.
    outputFormatValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { Format.toString(Format.YUY2), Format.toString(Format.RGB24), Format.toString(Format.H264) }));
    outputFormatValue.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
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
    // These names are what VideoStandard.fromString receives in videoStandardValueActionPerformed
    // and what VideoStandard.toString must produce for syncVideoStandard to select an entry.
    videoStandardValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "NTSC_M", "NTSC_M_J", "NTSC_433", "PAL_B", "PAL_D", "PAL_H", "PAL_I", "PAL_M", "PAL_N", "PAL_60", "SECAM_B", "SECAM_D", "SECAM_G", "SECAM_H", "SECAM_K", "SECAM_K1", "SECAM_L", "SECAM_L1" }));
    // Stays disabled until a refresh reports video standard support for a video device.
    videoStandardValue.setEnabled(false);
    videoStandardValue.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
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
    // Disabled until syncSettings has filled it from the server.
    settingsValue.setEnabled(false);
    settingsValue.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        settingsValueActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    getContentPane().add(settingsValue, gridBagConstraints);

    pictureAdjustmentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Picture Adjustment", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)));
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
    // Each picture slider runs from 0 (the JSlider default minimum) to 255 and starts at 128 until
    // the first sync replaces the value.
    brightnessValue.setMaximum(255);
    brightnessValue.setPaintTicks(true);
    brightnessValue.setValue(128);
    brightnessValue.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    brightnessValue.setMaximumSize(new java.awt.Dimension(200, 23));
    brightnessValue.addChangeListener(new javax.swing.event.ChangeListener()
    {
      public void stateChanged(javax.swing.event.ChangeEvent evt)
      {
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
    contrastValue.addChangeListener(new javax.swing.event.ChangeListener()
    {
      public void stateChanged(javax.swing.event.ChangeEvent evt)
      {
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
    saturationValue.addChangeListener(new javax.swing.event.ChangeListener()
    {
      public void stateChanged(javax.swing.event.ChangeEvent evt)
      {
        saturationValueStateChanged(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    pictureAdjustmentPanel.add(saturationValue, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    getContentPane().add(pictureAdjustmentPanel, gridBagConstraints);

    inputPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Input", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)));
    // Vertical layout with one radio per row; syncInput and inputRadioActionPerformed use the
    // order of components in this panel as the input number.
    inputPanel.setLayout(new javax.swing.BoxLayout(inputPanel, javax.swing.BoxLayout.PAGE_AXIS));

    noInputsLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    noInputsLabel.setText("No input selection available");
    inputPanel.add(noInputsLabel);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.ipadx = 5;
    gridBagConstraints.ipady = 5;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    getContentPane().add(inputPanel, gridBagConstraints);

    videoCompressionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Video Compression", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)));
    videoCompressionPanel.setLayout(new java.awt.GridBagLayout());

    qualityLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    qualityLabel.setText("Quality:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    videoCompressionPanel.add(qualityLabel, gridBagConstraints);

    qualityValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    // Quality is limited to 0 to 100 in steps of 1 by the spinner model.
    qualityValue.setModel(new javax.swing.SpinnerNumberModel(0, 0, 100, 1));
    qualityValue.setValue(10);
    qualityValue.addChangeListener(new javax.swing.event.ChangeListener()
    {
      public void stateChanged(javax.swing.event.ChangeEvent evt)
      {
        qualityValueStateChanged(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    videoCompressionPanel.add(qualityValue, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 7;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    getContentPane().add(videoCompressionPanel, gridBagConstraints);

    metadataButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    metadataButton.setText("Metadata...");
    metadataButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        metadataButtonActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    getContentPane().add(metadataButton, gridBagConstraints);

    pack();
  }// </editor-fold>//GEN-END:initComponents

  /**
   * A user change of the device index sends the full device triple and then polls until the server
   * has applied it; refresh writes are skipped through updatingGui.
   */
  private void deviceIndexValueStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_deviceIndexValueStateChanged
  {//GEN-HEADEREND:event_deviceIndexValueStateChanged
    if (updatingGui == false)
    {
      setDevice();
      syncDevice();
    }
  }//GEN-LAST:event_deviceIndexValueStateChanged

  /**
   * Converts the chosen name to its numeric code, sends it, and then refreshes the whole form once
   * the device has settled.
   */
  private void videoStandardValueActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_videoStandardValueActionPerformed
  {//GEN-HEADEREND:event_videoStandardValueActionPerformed
    if (updatingGui == false)
    {
      int videoStandard = VideoStandard.fromString((String) videoStandardValue.getSelectedItem());
      remoteServer.setRemoteParameter(SRC_OBJ, VIDEO_STANDARD_CMD, videoStandard);
      syncDevice();
    }
  }//GEN-LAST:event_videoStandardValueActionPerformed

  /**
   * Uses the same path as the device type and index handlers, since the format is part of the
   * DEVICE_CMD triple.
   */
  private void outputFormatValueActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_outputFormatValueActionPerformed
  {//GEN-HEADEREND:event_outputFormatValueActionPerformed
    if (updatingGui == false)
    {
      setDevice();
      syncDevice();
    }
  }//GEN-LAST:event_outputFormatValueActionPerformed

  /**
   * Sends the slider value and reads it back, so the slider shows what the server reports; the
   * read-back sets settingSlider, so it does not trigger another write.
   */
  private void brightnessValueStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_brightnessValueStateChanged
  {//GEN-HEADEREND:event_brightnessValueStateChanged
    if (settingSlider == false)
    {
      remoteServer.setRemoteParameter(SRC_OBJ, BRIGHTNESS_CMD, brightnessValue.getValue());
      syncBrightness();
    }
  }//GEN-LAST:event_brightnessValueStateChanged

  /**
   * Same write-then-read-back pattern as brightness, for contrast.
   */
  private void contrastValueStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_contrastValueStateChanged
  {//GEN-HEADEREND:event_contrastValueStateChanged
    if (settingSlider == false)
    {
      remoteServer.setRemoteParameter(SRC_OBJ, CONTRAST_CMD, contrastValue.getValue());
      syncContrast();
    }
  }//GEN-LAST:event_contrastValueStateChanged

  /**
   * Same write-then-read-back pattern as brightness, for saturation.
   */
  private void saturationValueStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_saturationValueStateChanged
  {//GEN-HEADEREND:event_saturationValueStateChanged
    if (settingSlider == false)
    {
      remoteServer.setRemoteParameter(SRC_OBJ, SATURATION_CMD, saturationValue.getValue());
      syncSaturation();
    }
  }//GEN-LAST:event_saturationValueStateChanged

  /**
   * A type change also swaps the output format list inside setDevice before the triple is sent.
   */
  private void deviceTypeValueActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deviceTypeValueActionPerformed
  {//GEN-HEADEREND:event_deviceTypeValueActionPerformed
    if (updatingGui == false)
    {
      setDevice();
      syncDevice();
    }
  }//GEN-LAST:event_deviceTypeValueActionPerformed

  /**
   * Opens the metadata dialog, creating and setting it up only on the first press and reusing it
   * after that.
   */
  private void metadataButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_metadataButtonActionPerformed
  {//GEN-HEADEREND:event_metadataButtonActionPerformed
    if (metaDialog == null)
    {
      // The cast requires this dialog's parent to be a Frame.
      metaDialog = new MetadataDialog((Frame) getParent(), false);
      metaDialog.setObject(SRC_OBJ);
      metaDialog.setup(remoteServer, streamNum);
      metaDialog.setTitle(String.format("%s DirectShow Source Metadata", streamName));
    }
    // The metadata is read again on every press, so a reused dialog shows current server values.
    metaDialog.syncMetadata();
    metaDialog.setLocationRelativeTo(getParent());
    metaDialog.setVisible(true);

  }//GEN-LAST:event_metadataButtonActionPerformed

  /**
   * Sends the chosen resolution without the unit suffix that syncSettings added, then refreshes
   * the form once the device has settled.
   */
  private void settingsValueActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_settingsValueActionPerformed
  {//GEN-HEADEREND:event_settingsValueActionPerformed
    if (updatingGui == false)
    {
      String val = (String) settingsValue.getSelectedItem();
      if (deviceType == 0)
      {
        // replace removes every occurrence of "fps", so the text sent matches the value the server
        // listed in syncSettings.
        String valNoFps = val.replace("fps", "");
        remoteServer.setRemoteParameter(SRC_OBJ, VIDEO_OUTPUT_CMD, valNoFps);
      }
      else
      {
        String valNoHz = val.replace("Hz", "");
        remoteServer.setRemoteParameter(SRC_OBJ, AUDIO_OUTPUT_CMD, valNoHz);
      }
      
      syncDevice();
    }
  }//GEN-LAST:event_settingsValueActionPerformed

  private void qualityValueStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_qualityValueStateChanged
  {//GEN-HEADEREND:event_qualityValueStateChanged
    // Writes the spinner value and reads it back through syncQuality, so the spinner ends on the
    // server's value.
    remoteServer.setRemoteParameter(SRC_OBJ, QUALITY_CMD, (int) qualityValue.getValue());
    syncQuality();
  }//GEN-LAST:event_qualityValueStateChanged

  /**
   * Sends the panel position of the selected radio as the input number, then selects the radio
   * that the server reports.
   */
  private void inputRadioActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_inputRadioActionPerformed
  {//GEN-HEADEREND:event_inputRadioActionPerformed
    
    int index = 0;
    for (Component c : inputPanel.getComponents())
    {
      // The cast holds because this handler is attached only to radios, and initInputs fills the
      // panel only with radios whenever any radio exists.
      JRadioButton radio = (JRadioButton)c;
      // inputSelectGroup lets at most one radio be selected, so at most one write is made per
      // click.
      if (radio.isSelected())
        remoteServer.setRemoteParameter(SRC_OBJ, INPUT_NUM_CMD, index);
      ++index;
    }
    
    syncInput();
    
  }//GEN-LAST:event_inputRadioActionPerformed

}
