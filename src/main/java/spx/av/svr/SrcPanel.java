/*
 * Shows and controls the media source of one stream on a remote server, reading its parameters by
 * name from the objects StreamEnc-N, BufSrc-N and a source object picked by type. The constructor
 * starts two repeating polls: a slow one for the buffer's format details and a fast one for type,
 * device index, data rate and packet loss. A change in the type combo box is written to the
 * server, and syncType then waits on a private timer until the server stops updating before
 * showing the new type. setStreamNumber must have run before the polls can name any object. The
 * Configure button opens one non-modal dialog per source type, which the status poll can re-sync
 * when the device index moves.
 */
package spx.av.svr;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import spx.av.Format;
import spx.av.SrcType;
import spx.net.RemoteServer;
import spx.sc.net.Utils;

/**
 * Relies on the base class for remoteServer, the platform flags, schedule and unscheduleAll;
 * everything it shows comes from the remote parameters read below.
 */
public class SrcPanel extends StreamComponentPanel
{
  /**
   * Decides how the source object and its dialog are found: ENC follows the encoder's Source
   * setting, REPLAY always uses a file dialog, and TEST always uses the SrcTest object.
   */
  public enum StreamType
  {
    ENC, REPLAY, TEST
  }

  /**
   * Base object names; setStreamNumber appends the stream number, so stream 2 gives StreamEnc-2
   * and BufSrc-2.
   */
  private static final String STREAM_ENC_NAME = "StreamEnc";
  private static final String BUFSRC_NAME = "BufSrc";
  /**
   * Parameter names as the server knows them; each read or write pairs one of these with an object
   * name.
   */
  private static final String SOURCE_CMD = "Source";
  private static final String SOURCE_UPDATING_CMD = "SourceUpdating";
  private static final String DATARATE_CMD = "DataRate";
  private static final String FORMAT_CMD = "Format";
  private static final String FRAME_RATE_CMD = "FrameRate";
  private static final String SIZEWIDTH_CMD = "Size-Width";
  private static final String SIZEHEIGHT_CMD = "Size-Height";
  private static final String BIT_DEPTH_CMD = "BitDepth";
  private static final String SAMPLE_RATE_CMD = "SampleRate";
  private static final String DROPPED_PACKET_COUNT_CMD = "DroppedPacketCount";
  private static final String DEVICE_INDEX_CMD = "DeviceIndex";
  private static final String BOARD_NUM_CMD = "BoardNum";
  private static final String DEVICE_UPDATING_CMD = "DeviceUpdating";


  /**
   * Stay null until setStreamNumber runs; the status poll rebuilds SRC_OBJ on every ENC or TEST
   * tick from the current type.
   */
  private String STREAM_ENC_OBJ = null;
  private String BUFSRC_OBJ = null;
  private String SRC_OBJ = null;
  /**
   * Last source type read from the server, compared with dialogSrcType so that a dialog built for
   * another type is replaced.
   */
  private int srcType = 0;
  private int dialogSrcType = 0;
  private int streamNum = 0;
  private ComponentDialog dialog = null;
  private StreamType streamType = StreamType.ENC;
  /**
   * Daemon timer thread named UpdateSrc, used only by syncType; once disconnect cancels it,
   * further schedule calls throw IllegalStateException.
   */
  private Timer timer = new Timer("UpdateSrc", true);
  /**
   * Guard for the combo box listener: while true, selection changes come from this code rather
   * than from the user and are not written to the server.
   */
  private boolean updatingGui = false;
  private String streamName = "Stream 0";
  private PreviewPanel previewPanel = null;
  /**
   * Written by the format poll and read by the status poll to decide whether the preview shows
   * compressed data.
   */
  private int currFormat = 0;

  public SrcPanel()
  {
    // True from construction until the first full status poll, so filling the combo box in setup
    // cannot send a type to the server.
    this.updatingGui = true;
    initComponents();
    // Format poll: first run after 1 second, then every 5 seconds; the labels are reworded on each
    // run because the format can change between video and audio.
    this.schedule(new Runnable()
    {

      public void run()
      {
        currFormat = remoteServer.getRemoteParameterAsInt(BUFSRC_OBJ, FORMAT_CMD);
        formatValue.setText(Format.toString(currFormat));
        // Video fills the two rows with frame rate and picture size; anything else is treated as
        // audio and shows bit depth and sample rate instead.
        if(Format.isVideo(currFormat))
        {
          fpsLabel.setText("Frame Rate:");
          double fps = remoteServer.getRemoteParameterAsFloat(BUFSRC_OBJ, FRAME_RATE_CMD);
          // One decimal place, so a rate of 29.97 reads 30.0 fps.
          fpsValue.setText(String.format("%.1f fps", fps));

          sizeLabel.setText("Size:");
          int width = remoteServer.getRemoteParameterAsInt(BUFSRC_OBJ, SIZEWIDTH_CMD);
          int height = remoteServer.getRemoteParameterAsInt(BUFSRC_OBJ, SIZEHEIGHT_CMD);
          // For example 1920 and 1080 read as 1920 by 1080; the audio branch shows a rate of 48000
          // as 48000 Hz.
          sizeValue.setText(String.format("%d by %d", width, height));
        }
        else
        {
          fpsLabel.setText("Bit Depth:");
          int bitDepth = remoteServer.getRemoteParameterAsInt(BUFSRC_OBJ, BIT_DEPTH_CMD);
          fpsValue.setText(String.format("%d", bitDepth));

          sizeLabel.setText("Sample Rate:");
          int sampleRate = remoteServer.getRemoteParameterAsInt(BUFSRC_OBJ, SAMPLE_RATE_CMD);
          sizeValue.setText(String.format("%d Hz", sampleRate));
        }
      }
    }, 1, 5, TimeUnit.SECONDS, true);

    // Status poll: first run at once, then every second; it recomputes the button state on each
    // run, so a disabled button comes back on its own.
    this.schedule(new Runnable()
    {

      public void run()
      {
        configButton.setEnabled(true);

        // if streamType is ENC then deduce the source object name from the source type
        if(streamType == StreamType.ENC)
        {
          // Only ENC streams ask the server for the type; REPLAY keeps whatever srcType and
          // SRC_OBJ it already holds.
          srcType = remoteServer.getRemoteParameterAsInt(STREAM_ENC_OBJ, SOURCE_CMD);
          selectedTypeValue.setText(SrcType.toString(srcType));
          String name = "";
          switch(srcType)
          {
            case SrcType.DirectShow:
              name = "DShow";
              break;
            case SrcType.Matrox:
              name = "Matrox";
              break;
            case SrcType.Screen:
              name = "Screen";
              break;
            case SrcType.Test:
              name = "Test";
              break;
            case SrcType.File:
              name = "File";
              break;
            case SrcType.FileMF:
              name = "FileMF";
              break;
            case SrcType.V4L:
              name = "V4L";
              break;
            case SrcType.Condor:
              name = "Condor";
              break;
            case SrcType.DVP:
              name = "Dvp";
              break;
            case SrcType.MediaFoundation:
              name = "MF";
              break;
            // An unlisted type leaves name empty, so stream 3 would give Src-3.
            default:
              break;
          }
          // For example a DirectShow source on stream 1 gives SrcDShow-1.
          SRC_OBJ = String.format("Src%s-%d", name, streamNum);
        }
        else if(streamType == StreamType.TEST)
        {
          // A test stream's source is its SrcTest-N, the object its SrcTestDialog edits, whatever
          // source encoder stream N has.
          SRC_OBJ = String.format("SrcTest-%d", streamNum);
          // Fixing the type to Test lets the checks below pass and keeps dialogSrcType matching,
          // so the test dialog is reused between clicks.
          srcType = SrcType.Test;
        }

        boolean srcUpdating = remoteServer.getRemoteParameterAsBoolean(STREAM_ENC_OBJ, SOURCE_UPDATING_CMD);
        // The updating flag is read from the encoder object for every stream type, including TEST
        // and REPLAY.
        if(!srcUpdating && srcType != SrcType.Invalid)
        {
          configButton.setEnabled(true);
        }
        else
        {
          // either:
          //  srcUpdating is true
          //  or no source type is set
          deviceIndexValue.setText("---");
          dataRateValue.setText("---");
          droppedPacketsValue.setText("---");
          configButton.setEnabled(false);
          // Returning here leaves updatingGui unchanged, so the listener guard stays on until a
          // poll completes with a valid, settled source.
          return;
        }

        boolean deviceUpdating = false;
        // For DirectShow and Media Foundation, a device change still in progress ends the tick
        // early, leaving the last device, rate and packet values on screen.
        if(srcType == SrcType.DirectShow || srcType == SrcType.MediaFoundation)
        {
          deviceUpdating = remoteServer.getRemoteParameterAsBoolean(SRC_OBJ, DEVICE_UPDATING_CMD);
          if(deviceUpdating)
          {
            return;
          }
        }

        // Types other than Matrox, DirectShow, Media Foundation and V4L have no device number and
        // show n/a.
        String devIndex = "n/a";
        if(srcType == SrcType.Matrox)
        {
          devIndex = remoteServer.getRemoteParameterAsString(SRC_OBJ, BOARD_NUM_CMD);
        }
        else if(srcType == SrcType.DirectShow || srcType == SrcType.MediaFoundation || srcType == SrcType.V4L)
        {
          devIndex = remoteServer.getRemoteParameterAsString(SRC_OBJ, DEVICE_INDEX_CMD);

          if(dialog != null)
          {
            // The label still holds the previous tick's value, so comparing with it detects a
            // server-side change; the new value is written to the label only after this check.
            if(!deviceIndexValue.getText().equals(devIndex))
            {
              // the device index has changed on the server while the dialog exists,
              // so bring the dialog back in line with it.
              dialog.sync();
            }
          }
        }
        deviceIndexValue.setText(devIndex);

        long bitsPerSec = remoteServer.getRemoteParameterAsLong(BUFSRC_OBJ, DATARATE_CMD);
        dataRateValue.setText(Utils.formatBandwidth(bitsPerSec));
        // A zero rate means nothing is flowing, so the preview is told the data is uncompressed
        // whatever the format says.
        if(bitsPerSec > 0 && previewPanel != null)
        {
          previewPanel.setCompressed(Format.isCompressed(currFormat));
        }
        else if(previewPanel != null)
        {
          previewPanel.setCompressed(false);
        }

        // Packet loss is read from the type-specific source object, not from BufSrc.
        int droppedPackets = remoteServer.getRemoteParameterAsInt(SRC_OBJ, DROPPED_PACKET_COUNT_CMD);
        droppedPacketsValue.setText(String.format("%d", droppedPackets));

        // The first tick that reaches this point turns the combo box listener on.
        updatingGui = false;
      }
    }, 0, 1, TimeUnit.SECONDS, true);
  }

  @Override
  public void setup(RemoteServer rm, int streamNum, String platform)
  {
    // Replaces the list from initComponents with the types for this platform; each entry must
    // equal what SrcType.toString returns, because syncType selects by that string and a
    // non-editable box ignores strings it does not contain.
    super.setup(rm, streamNum, platform);
    typeValue.removeAllItems();
    if(isWindows)
    {
      typeValue.addItem("DirectShow");
      typeValue.addItem("MediaFoundation");
      typeValue.addItem("Matrox");
      typeValue.addItem("Condor");
      typeValue.addItem("DVP");
      typeValue.addItem("Screen");
      typeValue.addItem("Test");
      typeValue.addItem("File");
      typeValue.addItem("File (MediaFoundation)");
    }
    else if(isLinux)
    {
      typeValue.addItem("Video4Linux");
      typeValue.addItem("Condor");
      typeValue.addItem("Screen");
      typeValue.addItem("Test");
      typeValue.addItem("File");
    }
  }

  @Override
  public void setStreamNumber(int streamNum)
  {
    this.streamNum = streamNum;
    // Only the encoder and buffer names are derived here; the source object name depends on the
    // type and is set by the status poll.
    STREAM_ENC_OBJ = String.format("%s-%d", STREAM_ENC_NAME, this.streamNum);
    BUFSRC_OBJ = String.format("%s-%d", BUFSRC_NAME, this.streamNum);
  }

  public void setPreviewPanel(PreviewPanel previewPanel)
  {
    this.previewPanel = previewPanel;
  }

  /**
   * Closes any dialog before stopping the polls and the timer; after this, sync or a type change
   * would try to schedule on a cancelled timer.
   */
  public void disconnect()
  {
    if(dialog != null)
    {
      dialog.setVisible(false);
      dialog.close();
    }
    this.unscheduleAll();
    timer.cancel();
  }

  /**
   * The name is kept for dialogs created later and pushed at once to an existing one.
   */
  public void setStreamName(String streamName)
  {
    this.streamName = streamName;
    if(dialog != null)
    {
      dialog.setStreamName(streamName);
    }
  }

  public void setStreamType(StreamType streamType)
  {
    this.streamType = streamType;
    // Only encoder streams have a selectable type, so the Selected Type row is hidden for REPLAY
    // and TEST.
    boolean showType = streamType == StreamType.ENC;
    this.selectedTypeLabel.setVisible(showType);
    this.selectedTypeValue.setVisible(showType);
  }

  @Override
  protected void sync()
  {
    syncType();
  }

  /**
   * Polls every 100 ms, starting after 100 ms, until the server reports that the source is no
   * longer updating; then it shows the new type once and the task stops. Each call adds its own
   * task, so several may run at the same time.
   */
  private void syncType()
  {
    timer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        boolean srcUpdating = remoteServer.getRemoteParameterAsBoolean(STREAM_ENC_OBJ, SOURCE_UPDATING_CMD);
        if(!srcUpdating)
        {
          // On the event thread, with the status poll and the user's choices, so they never see
          // the guard or the type half set.
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              try
              {
                // Setting the guard first keeps setSelectedItem from firing the listener, which
                // would otherwise write the same type back to the server.
                updatingGui = true;
                srcType = remoteServer.getRemoteParameterAsInt(STREAM_ENC_OBJ, SOURCE_CMD);
                typeValue.setSelectedItem(SrcType.toString(srcType));
                selectedTypeValue.setText(SrcType.toString(srcType));
                if(srcType == SrcType.Invalid)
                {
                  // No valid type means no dialog can be built, so the button stays off.
                  configButton.setEnabled(false);
                }
                else
                {
                  configButton.setEnabled(true);
                }
              }
              finally
              {
                updatingGui = false;
              }
            }
          });
          // Cancels only this task; the timer stays usable for later calls.
          cancel();
        }
      }
    }, 100, 100);
  }

  /**
   * Lays the panel out as a four-column grid: labels in column 0 and values right-aligned in
   * columns 1 to 3, one row per reading, with the button across all four columns below them.
   */
  private void initComponents()//GEN-BEGIN:initComponents
  {

    typeLabel = new JLabel();
    typeValue = new JComboBox<String>();
    deviceIndexLabel = new JLabel();
    deviceIndexValue = new JLabel();
    selectedTypeLabel = new JLabel();
    selectedTypeValue = new JLabel();
    dataRateLabel = new JLabel();
    dataRateValue = new JLabel();
    formatValue = new JLabel();
    formatLabel = new JLabel();
    fpsLabel = new JLabel();
    fpsValue = new JLabel();
    sizeLabel = new JLabel();
    sizeValue = new JLabel();
    droppedPacketsLabel = new JLabel();
    droppedPacketsValue = new JLabel();
    configButton = new JButton();
    dummyPanel = new JPanel();

    setBorder(BorderFactory.createTitledBorder(null, "Source", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN,
      11))); // NOI18N
    setLayout(new GridBagLayout());

    typeLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
    typeLabel.setText("Type:");
    typeLabel.setMaximumSize(null);
    typeLabel.setMinimumSize(null);
    typeLabel.setPreferredSize(null);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 5, 0, 0);
    add(typeLabel, gridBagConstraints);

    typeValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
    // Placeholder entries only; setup replaces the whole list.
    typeValue.setModel(new DefaultComboBoxModel<String>(new String[] {
      "Direct Show", "Media Foundation", "Matrox", "Screen", "Test", "File"
    }));
    typeValue.setMaximumSize(null);
    typeValue.setMinimumSize(null);
    typeValue.setPreferredSize(null);
    // Fires on user picks and on programmatic selection changes alike, which is why
    // typeValueActionPerformed checks updatingGui first.
    typeValue.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        typeValueActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    add(typeValue, gridBagConstraints);

    deviceIndexLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
    deviceIndexLabel.setText("Device Index:");
    deviceIndexLabel.setMaximumSize(null);
    deviceIndexLabel.setMinimumSize(null);
    deviceIndexLabel.setPreferredSize(null);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 5, 0, 0);
    add(deviceIndexLabel, gridBagConstraints);

    deviceIndexValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
    deviceIndexValue.setHorizontalAlignment(SwingConstants.TRAILING);
    deviceIndexValue.setText("n/a");
    deviceIndexValue.setMaximumSize(null);
    deviceIndexValue.setMinimumSize(null);
    deviceIndexValue.setPreferredSize(null);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    add(deviceIndexValue, gridBagConstraints);

    selectedTypeLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11));
    selectedTypeLabel.setText("Selected Type:");
    selectedTypeLabel.setMaximumSize(null);
    selectedTypeLabel.setMinimumSize(null);
    selectedTypeLabel.setPreferredSize(null);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 5, 0, 0);
    add(selectedTypeLabel, gridBagConstraints);

    selectedTypeValue.setFont(new Font("Segoe UI", Font.PLAIN, 11));
    selectedTypeValue.setHorizontalAlignment(SwingConstants.TRAILING);
    selectedTypeValue.setText("---");
    selectedTypeValue.setMaximumSize(null);
    selectedTypeValue.setMinimumSize(null);
    selectedTypeValue.setPreferredSize(null);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    add(selectedTypeValue, gridBagConstraints);

    dataRateLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
    dataRateLabel.setText("Raw Data Rate:");
    dataRateLabel.setMaximumSize(null);
    dataRateLabel.setMinimumSize(null);
    dataRateLabel.setPreferredSize(null);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 5, 0, 0);
    add(dataRateLabel, gridBagConstraints);

    dataRateValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
    dataRateValue.setHorizontalAlignment(SwingConstants.TRAILING);
    dataRateValue.setText("---");
    dataRateValue.setMaximumSize(null);
    dataRateValue.setMinimumSize(null);
    dataRateValue.setPreferredSize(null);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    add(dataRateValue, gridBagConstraints);

    formatValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
    formatValue.setHorizontalAlignment(SwingConstants.TRAILING);
    formatValue.setText("---");
    formatValue.setMaximumSize(null);
    formatValue.setMinimumSize(null);
    formatValue.setPreferredSize(null);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    add(formatValue, gridBagConstraints);

    formatLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
    formatLabel.setText("Format:");
    formatLabel.setMaximumSize(null);
    formatLabel.setMinimumSize(null);
    formatLabel.setPreferredSize(null);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(0, 5, 0, 0);
    add(formatLabel, gridBagConstraints);

    fpsLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
    fpsLabel.setText("Frame Rate:");
    fpsLabel.setMaximumSize(null);
    fpsLabel.setMinimumSize(null);
    fpsLabel.setPreferredSize(null);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(0, 5, 0, 0);
    add(fpsLabel, gridBagConstraints);

    fpsValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
    fpsValue.setHorizontalAlignment(SwingConstants.TRAILING);
    fpsValue.setText("---");
    fpsValue.setMaximumSize(null);
    fpsValue.setMinimumSize(null);
    fpsValue.setPreferredSize(null);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    add(fpsValue, gridBagConstraints);

    sizeLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
    sizeLabel.setText("Size:");
    sizeLabel.setMaximumSize(null);
    sizeLabel.setMinimumSize(null);
    sizeLabel.setPreferredSize(null);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(0, 5, 0, 0);
    add(sizeLabel, gridBagConstraints);

    sizeValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
    sizeValue.setHorizontalAlignment(SwingConstants.TRAILING);
    sizeValue.setText("---");
    sizeValue.setMaximumSize(null);
    sizeValue.setMinimumSize(null);
    sizeValue.setPreferredSize(null);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    add(sizeValue, gridBagConstraints);

    droppedPacketsLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11));
    droppedPacketsLabel.setText("Packet Loss:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(0, 5, 0, 0);
    add(droppedPacketsLabel, gridBagConstraints);

    droppedPacketsValue.setFont(new Font("Segoe UI", Font.PLAIN, 11));
    droppedPacketsValue.setHorizontalAlignment(SwingConstants.TRAILING);
    droppedPacketsValue.setText("---");
    droppedPacketsValue.setMaximumSize(null);
    droppedPacketsValue.setMinimumSize(null);
    droppedPacketsValue.setPreferredSize(null);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    add(droppedPacketsValue, gridBagConstraints);

    configButton.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
    configButton.setText("Configure...");
    configButton.setMaximumSize(null);
    configButton.setMinimumSize(null);
    configButton.setPreferredSize(null);
    configButton.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        configButtonActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(5, 5, 0, 5);
    add(configButton, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    // An empty panel in a row below all others takes the spare height (weighty 1.0), so the
    // visible rows stay packed at the top.
    gridBagConstraints.gridy = 511;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1.0;
    add(dummyPanel, gridBagConstraints);
  }//GEN-END:initComponents

  private void configButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_configButtonActionPerformed
  {//GEN-HEADEREND:event_configButtonActionPerformed
    // An existing dialog is reused. It is discarded when the user picks a different source type,
    // or here when the server's source type has changed since it was built.
    if(dialog != null && dialogSrcType != srcType)
    {
      // Closing and dropping the old dialog means the code below builds a fresh one for the
      // current type.
      dialog.setVisible(false);
      dialog.close();
      dialog = null;
    }
    if(dialog != null)
    {
      if(dialog.isVisible())
      {
        // Reusing a visible dialog brings it to the front instead of opening a second window.
        dialog.setFocusableWindowState(true);
        dialog.toFront();
      }
      else
      {
        dialog.setVisible(true);
      }
    }
    else
    {
      // Recorded before the switch, so a later type change from the server is noticed on the next
      // click even if no dialog is built now.
      dialogSrcType = srcType;
      Window owner = SwingUtilities.getWindowAncestor(this);
      switch(streamType)
      {
        case ENC:
          // Creation follows the encoder's current type; on an unhandled type such as Invalid, the
          // default branch returns without a dialog, before the setup calls below.
          switch(dialogSrcType)
          {
            case SrcType.MediaFoundation:
              dialog = new SrcMFDialog(owner, false);
              break;
            case SrcType.DirectShow:
              dialog = new SrcDShowDialog(owner, false);
              break;
            case SrcType.Matrox:
              dialog = new SrcMatroxDialog(owner, false);
              break;
            case SrcType.Screen:
              dialog = new SrcScreenDialog(owner, false);
              break;
            case SrcType.Test:
              dialog = new SrcTestDialog(owner, false);
              break;
            case SrcType.File:
              dialog = new SrcFileDialog(owner, false);
              break;
            case SrcType.V4L:
              dialog = new SrcV4LDialog(owner, false);
              break;
            case SrcType.Condor:
              dialog = new SrcCondorDialog(owner, false);
              break;
            case SrcType.DVP:
              dialog = new SrcDvpDialog(owner, false);
              break;
            case SrcType.FileMF:
              dialog = new SrcFileMFDialog(owner, false);
              break;
            default:
              return;
          }
          break;
        case REPLAY:
          // Replay and test streams ignore srcType and always get the file or test dialog.
          dialog = new SrcFileDialog(owner, false);
          break;
        case TEST:
          dialog = new SrcTestDialog(owner, false);
          break;
        default:
          break;
      }
      // Each new dialog is given the server and stream number, then the current stream name,
      // before it is shown.
      dialog.setup(remoteServer, streamNum);
      dialog.setStreamName(streamName);
      dialog.setLocationRelativeTo(owner);
      dialog.setVisible(true);
    }
  }//GEN-LAST:event_configButtonActionPerformed

  private void typeValueActionPerformed(ActionEvent evt)//GEN-FIRST:event_typeValueActionPerformed
  {//GEN-HEADEREND:event_typeValueActionPerformed
    // Ignores selection changes made by syncType, the initial fill in setup, or any change before
    // the first complete status poll.
    if(updatingGui) return;

    int chosenSrcType = SrcType.fromString((String) typeValue.getSelectedItem());
    // Choosing the type already in effect does nothing, so it neither closes the dialog nor writes
    // to the server.
    if(srcType != chosenSrcType)
    {
      if(dialog != null)
      {
        dialog.setVisible(false);
        dialog.close();
        dialog = null;
      }
      // srcType is not changed here; it changes only when the server reports the new type back
      // through syncType or the status poll.
      configButton.setEnabled(false);

      // update server
      remoteServer.setRemoteParameter(STREAM_ENC_OBJ, SOURCE_CMD, chosenSrcType);

      // wait until update has completed before allowing user to reconfigure
      syncType();
    }
  }//GEN-LAST:event_typeValueActionPerformed

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton configButton;
  private JLabel dataRateLabel;
  private JLabel dataRateValue;
  private JLabel deviceIndexLabel;
  private JLabel deviceIndexValue;
  private JLabel droppedPacketsLabel;
  private JLabel droppedPacketsValue;
  private JPanel dummyPanel;
  private JLabel formatLabel;
  private JLabel formatValue;
  private JLabel fpsLabel;
  private JLabel fpsValue;
  private JLabel selectedTypeLabel;
  private JLabel selectedTypeValue;
  private JLabel sizeLabel;
  private JLabel sizeValue;
  private JLabel typeLabel;
  private JComboBox<String> typeValue;
  // End of variables declaration//GEN-END:variables
}
