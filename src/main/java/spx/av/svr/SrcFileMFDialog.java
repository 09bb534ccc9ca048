/*
 * Swing dialog that controls one remote file playback source: each control writes a parameter of
 * that source through remoteServer.setRemoteParameter and then reads the value back, so the widget
 * shows what the server accepted rather than what was typed. setStreamNumber builds the object
 * name that every get and set call uses, so it must run before sync or any user action. A runnable
 * scheduled in the constructor keeps re-reading the slider position, play state and both times.
 * The settingSlider flag stops those reads from being echoed back to the server. The metadata
 * dialog is created on first use and then reused.
 */
package spx.av.svr;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import spx.utils.StringUtils;

/**
 * Holds the remote object name, the last known play state and the last reported full path; all
 * remote traffic goes through the inherited remoteServer, and the metadata window is the inherited
 * metaDialog.
 */
public class SrcFileMFDialog extends ComponentDialog {

   /**
    * Prefix of the remote object name; objectName appends the stream number, so stream 2 becomes
    * "SrcFileMF-2".
    */
   private static final String SRC_FILE_NAME = "SrcFileMF";

   /**
    * Parameter names of the remote source object, passed as the second argument to each get and
    * set call.
    */
   private static final String FILENAME_CMD = "Filename";
   private static final String FULL_PATH_CMD = "FullPath";
   private static final String PLAY_STATE_CMD = "PlayState";
   /**
    * Only written, never read: the stop button sends 0 to it.
    */
   private static final String REWIND_CMD = "Rewind";
   private static final String SPEED_UP_CMD = "SpeedUp";
   private static final String AUTO_LOOP_CMD = "AutoLoop";
   private static final String PERCENT_CMD = "Percent";
   private static final String TIME_CMD = "Time";
   private static final String END_TIME_CMD = "EndTime";

   /**
    * Stays null until setStreamNumber runs; every remote call below passes it as the object.
    */
   private String SRC_FILE_OBJ = null;

   /**
    * Mirrors the play state last read by syncPlayState, or false right after Stop; the play button
    * sends its negation to toggle.
    */
   private boolean isPlaying = false;
   /**
    * True only while syncSlider moves the slider, so positionSliderStateChanged can tell polled
    * updates from user moves.
    */
   private boolean settingSlider = false;

   /**
    * A negative value selects the "Multiple Stream" titles here and in the metadata dialog.
    */
   private int streamNum = 0;
   private String streamName = "";
   /**
    * Last non-empty full path the server reported; the file chooser opens on it. An empty or null
    * report leaves it unchanged.
    */
   private String lastPath = "";

   public SrcFileMFDialog(Window parent, boolean modal) {
      super(parent, modal);
      initComponents();
      pack();
      setSize(getSize());

      // The runnable is handed to schedule with 0 and 500 milliseconds, and refreshes only the
      // fields that change during playback; filename, speed and auto loop are read only by sync
      // and by their own handlers.
      schedule(new Runnable() {
         public void run() {
            syncSlider();
            syncPlayState();
            syncTime();

            // The slider value was just changed from outside any event, so it is revalidated
            // before the dialog repaints.
            positionSlider.revalidate();
            repaint();
         }
      }, 0, 500, TimeUnit.MILLISECONDS, true);
   }

   @Override
   public void setStreamName(String streamName) {
      this.streamName = streamName;

      // The title uses the streamNum already stored, so calling setStreamNumber first gives the
      // matching title; e.g. stream 0 named "Main" gives "Main File Source".
      if (streamNum < 0) {
         super.setTitle("Multiple Stream File Source");
      }
      else {
         super.setTitle(String.format("%s File Source", streamName));
      }

      // metaDialog exists only after the Metadata button was first pressed; it is retitled here so
      // it follows renames.
      if (metaDialog != null) {
         if (streamNum < 0) {
            metaDialog.setTitle("Multiple Stream File Source Metadata");
         }
         else {
            metaDialog.setTitle(String.format("%s File Source Metadata", streamName));
         }
      }
   }

   @Override
   protected void setStreamNumber(int streamNum) {
      this.streamNum = streamNum;
      // Recomputed through the overridable objectName, so a subclass changes which remote object
      // all calls address.
      SRC_FILE_OBJ = objectName(streamNum);
   }

   /**
    * The object this dialog gets and sets for a stream. A source with the same controls under
    * another object name overrides this.
    */
   protected String objectName(int streamNum) {
      // For example, stream 3 gives "SrcFileMF-3".
      return String.format("%s-%d", SRC_FILE_NAME, streamNum);
   }

   @Override
   protected void sync() {

      // hide open button if server not running on local machine
      openButton.setVisible(false);
      // NetworkInterface.getByInetAddress returns null when no interface on this machine owns the
      // address, so the button stays hidden for remote servers; a SocketException also leaves it
      // hidden.
      InetAddress rmAddress = remoteServer.getConnectedAddress();
      try {
         if (NetworkInterface.getByInetAddress(rmAddress) != null)
            openButton.setVisible(true);
      }
      catch (SocketException ex) {
         // suppress
      }

      // Full refresh of every control; true makes syncFilename overwrite the text field with the
      // server's filename.
      syncFilename(true);
      syncPlayState();
      syncSpeedUp();
      syncAutoLoop();
      syncSlider();
      syncTime();
   }

   private void syncFilename(boolean updateFilename) {
      // Callers pass false after a failed set, so the user's typed text stays in the field while
      // the path below is still refreshed.
      if (updateFilename) {
         String filename = remoteServer.getRemoteParameterAsString(SRC_FILE_OBJ, FILENAME_CMD);
         filenameValue.setText(filename);
      }

      String path = remoteServer.getRemoteParameterAsString(SRC_FILE_OBJ, FULL_PATH_CMD);
      // Null or empty path shows "---" and keeps lastPath, so the chooser still opens on the
      // previous file.
      if (path == null || path.length() == 0) {
         pathValue.setText("---");
      }
      else {
         lastPath = path;
         // The path is shortened by StringUtils.compactString to the label's current pixel width
         // with the BEGIN ellipsis option, so the label does not widen the fixed-size dialog.
         FontMetrics fm = pathValue.getFontMetrics(pathValue.getFont());
         String compactPath = StringUtils.compactString(path, fm, pathValue.getWidth(),
                 StringUtils.Ellipsis.BEGIN);
         pathValue.setText(compactPath);
      }
   }

   private void syncPlayState() {
      boolean playState = remoteServer.getRemoteParameterAsBoolean(SRC_FILE_OBJ, PLAY_STATE_CMD);
      // A playing source shows "Pause", a stopped one "Play"; the stored flag then decides what
      // the next click sends.
      if (playState) {
         playButton.setText("Pause");
      }
      else {
         playButton.setText("Play");
      }
      isPlaying = playState;
   }

   private void syncSpeedUp() {
      double speedUp = remoteServer.getRemoteParameterAsFloat(SRC_FILE_OBJ, SPEED_UP_CMD);
      // SpinnerNumberModel fires only when the new value differs from the current one, so a
      // changed value triggers speedValueStateChanged once, which writes the same value back, and
      // the second read stops the cycle.
      speedValue.setValue(speedUp);
   }

   private void syncAutoLoop() {
      boolean autoLoop = remoteServer.getRemoteParameterAsBoolean(SRC_FILE_OBJ, AUTO_LOOP_CMD);
      // setSelected does not fire ActionEvents, so this read never reaches
      // autoLoopCheckBoxActionPerformed.
      autoLoopCheckBox.setSelected(autoLoop);
   }

   private void syncSlider() {
      double percent = remoteServer.getRemoteParameterAsFloat(SRC_FILE_OBJ, PERCENT_CMD);

      // JSlider.setValue fires its change listeners synchronously, so the flag must be set before
      // and cleared after the call.
      settingSlider = true;
      // The cast truncates, so 42.9 percent shows as 42; the slider keeps JSlider's default 0 to
      // 100 range.
      positionSlider.setValue((int) percent);
      settingSlider = false;
   }

   private void syncTime() {
      formatTime(TIME_CMD, currentTimeValue);
      formatTime(END_TIME_CMD, endTimeValue);
   }

   private void formatTime(String cmd, JLabel label) {
      double time = remoteServer.getRemoteParameterAsDouble(SRC_FILE_OBJ, cmd);

      // The value is in seconds; e.g. 3725.5 becomes 3725500 ms and formats as "01:02:05".
      long timeMillis = (long) (time * 1000);
      Date date = new Date(timeMillis);
      // HH wraps after 24 hours, so 90000 seconds shows as "01:00:00".
      SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
      // format as a duration, independent of the local time zone
      f.setTimeZone(TimeZone.getTimeZone("UTC"));
      label.setText(f.format(date));
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   private void initComponents() {

      filenamePanel = new JPanel();
      filenameLabel = new JLabel();
      filenameValue = new JTextField();
      openButton = new JButton();
      playButton = new JButton();
      stopButton = new JButton();
      speedPanel = new JPanel();
      speedLabel = new JLabel();
      speedValue = new JSpinner();
      autoLoopCheckBox = new JCheckBox();
      positionSlider = new JSlider();
      infoPanel = new JPanel();
      pathLabel = new JLabel();
      pathValue = new JLabel();
      currentTimeLabel = new JLabel();
      currentTimeValue = new JLabel();
      endTimeLabel = new JLabel();
      endTimeValue = new JLabel();
      metadataButton = new JButton();

      // The layout below uses fixed widths of 308 and 318 pixels, so the dialog is not resizable.
      setResizable(false);

      filenamePanel.setLayout(new GridBagLayout());

      filenameLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      filenameLabel.setText("Filename:");
      filenamePanel.add(filenameLabel, new GridBagConstraints());

      filenameValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      filenameValue.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            filenameValueActionPerformed(evt);
         }
      });
      // The text field takes all spare width between the label and the Open button; pressing Enter
      // in it sends the filename.
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(0, 10, 0, 0);
      filenamePanel.add(filenameValue, gridBagConstraints);

      openButton.setText("Open...");
      openButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            openButtonActionPerformed(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(0, 10, 0, 0);
      filenamePanel.add(openButton, gridBagConstraints);

      playButton.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      playButton.setText("Play");
      playButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            playButtonActionPerformed(evt);
         }
      });

      stopButton.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      stopButton.setText("Stop");
      stopButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            stopButtonActionPerformed(evt);
         }
      });

      speedPanel.setLayout(new GridLayout(1, 2, 2, 2));

      speedLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      speedLabel.setText("Playback Speed:");
      speedPanel.add(speedLabel);

      speedValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      // Starts at 1.0, minimum 0.01, no maximum, steps of 0.25; values are Doubles, which
      // speedValueStateChanged relies on when it casts.
      speedValue.setModel(new SpinnerNumberModel(Double.valueOf(1.0), Double.valueOf(0.01), null, Double.valueOf(0.25)));
      speedValue.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent evt) {
            speedValueStateChanged(evt);
         }
      });
      speedPanel.add(speedValue);

      autoLoopCheckBox.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      autoLoopCheckBox.setText("Auto Loop");
      autoLoopCheckBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            autoLoopCheckBoxActionPerformed(evt);
         }
      });

      positionSlider.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      // With the default 0 to 100 range, major ticks fall at 0 and 100 and minor ticks every 10
      // percent.
      positionSlider.setMajorTickSpacing(100);
      positionSlider.setMinorTickSpacing(10);
      positionSlider.setPaintTicks(true);
      // Fixed 300 by 31 size so the slider matches the 308-pixel column it is placed in.
      positionSlider.setMinimumSize(new Dimension(300, 31));
      positionSlider.setPreferredSize(new Dimension(300, 31));
      positionSlider.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent evt) {
            positionSliderStateChanged(evt);
         }
      });

      infoPanel.setLayout(new GridBagLayout());

      pathLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      pathLabel.setText("File Path:");
      // Info panel grid: labels in column 0, values in column 1 with weightx 1 so values take the
      // spare width; rows 0, 2 and 3 hold path, current time and end time.
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      infoPanel.add(pathLabel, gridBagConstraints);

      pathValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      pathValue.setText("---");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      infoPanel.add(pathValue, gridBagConstraints);

      currentTimeLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      currentTimeLabel.setText("Current Time:");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      infoPanel.add(currentTimeLabel, gridBagConstraints);

      currentTimeValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      currentTimeValue.setText("---");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      infoPanel.add(currentTimeValue, gridBagConstraints);

      endTimeLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      endTimeLabel.setText("End Time:");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      infoPanel.add(endTimeLabel, gridBagConstraints);

      endTimeValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      endTimeValue.setText("---");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      infoPanel.add(endTimeValue, gridBagConstraints);

      metadataButton.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      metadataButton.setText("Metadata...");
      metadataButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            metadataButtonActionPerformed(evt);
         }
      });

      // All rows form one vertical stack; the fixed leading gaps of 99, 119 and 113 pixels place
      // the buttons and check box, and the flexible zero gaps on both sides keep the column
      // centered.
      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 318, Short.MAX_VALUE)
         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addGap(0, 0, Short.MAX_VALUE)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(layout.createSequentialGroup()
                     .addGap(5, 5, 5)
                     .addComponent(filenamePanel, GroupLayout.PREFERRED_SIZE, 308, GroupLayout.PREFERRED_SIZE))
                  .addGroup(layout.createSequentialGroup()
                     .addGap(99, 99, 99)
                     .addComponent(playButton)
                     .addGap(10, 10, 10)
                     .addComponent(stopButton))
                  .addGroup(layout.createSequentialGroup()
                     .addGap(5, 5, 5)
                     .addComponent(speedPanel, GroupLayout.PREFERRED_SIZE, 308, GroupLayout.PREFERRED_SIZE))
                  .addGroup(layout.createSequentialGroup()
                     .addGap(119, 119, 119)
                     .addComponent(autoLoopCheckBox))
                  .addGroup(layout.createSequentialGroup()
                     .addGap(5, 5, 5)
                     .addComponent(positionSlider, GroupLayout.PREFERRED_SIZE, 308, GroupLayout.PREFERRED_SIZE))
                  .addComponent(infoPanel, GroupLayout.PREFERRED_SIZE, 318, GroupLayout.PREFERRED_SIZE)
                  .addGroup(layout.createSequentialGroup()
                     .addGap(113, 113, 113)
                     .addComponent(metadataButton)))
               .addGap(0, 0, Short.MAX_VALUE)))
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 287, Short.MAX_VALUE)
         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addGap(0, 21, Short.MAX_VALUE)
               .addComponent(filenamePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addGap(5, 5, 5)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(playButton)
                  .addComponent(stopButton))
               .addGap(5, 5, 5)
               .addComponent(speedPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addGap(5, 5, 5)
               .addComponent(autoLoopCheckBox)
               .addGap(5, 5, 5)
               .addComponent(positionSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addGap(5, 5, 5)
               .addComponent(infoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(metadataButton)
               .addGap(0, 21, Short.MAX_VALUE)))
      );
   }

  private void filenameValueActionPerformed(ActionEvent evt) {
     // The returned flag picks whether the field is reloaded from the server or left with the
     // typed text.
     boolean success = remoteServer.setRemoteParameter(SRC_FILE_OBJ, FILENAME_CMD, filenameValue.getText());
     syncFilename(success);
  }

  private void openButtonActionPerformed(ActionEvent evt) {
     // The chooser starts in the working directory until a path was reported, then opens on that
     // file and preselects it.
     String path = System.getProperty("user.dir");
     if (!lastPath.isEmpty()) {
        path = lastPath;
     }

     JFileChooser chooser = new JFileChooser(path);
     if (!lastPath.isEmpty()) {
        File f = new File(lastPath);
        chooser.setSelectedFile(f);
     }
     int returnVal = chooser.showOpenDialog(this);
     if (returnVal == JFileChooser.APPROVE_OPTION) {
        // The selected local path is sent as the filename; this button is visible only when the
        // server address belongs to this machine.
        boolean success = remoteServer.setRemoteParameter(SRC_FILE_OBJ, FILENAME_CMD,
                chooser.getSelectedFile().getPath());
        syncFilename(success);
     }
  }

  private void playButtonActionPerformed(ActionEvent evt) {
     // Toggles from the last known state, then re-reads, so the label follows whatever state the
     // server reports.
     remoteServer.setRemoteParameter(SRC_FILE_OBJ, PLAY_STATE_CMD, !isPlaying);
     syncPlayState();
  }

  private void stopButtonActionPerformed(ActionEvent evt) {
     // Pause is sent before the rewind to position 0; the poll or the re-read then updates the
     // button.
     isPlaying = false;
     remoteServer.setRemoteParameter(SRC_FILE_OBJ, PLAY_STATE_CMD, isPlaying);
     remoteServer.setRemoteParameter(SRC_FILE_OBJ, REWIND_CMD, 0);
     syncPlayState();
  }

  private void speedValueStateChanged(ChangeEvent evt) {
     // The unboxing cast needs the spinner's value to be a Double, which the model set in
     // initComponents provides.
     remoteServer.setRemoteParameter(SRC_FILE_OBJ, SPEED_UP_CMD, (double) speedValue.getValue());
     syncSpeedUp();
  }

  private void autoLoopCheckBoxActionPerformed(ActionEvent evt) {
     remoteServer.setRemoteParameter(SRC_FILE_OBJ, AUTO_LOOP_CMD, autoLoopCheckBox.isSelected());
     syncAutoLoop();
  }

  private void positionSliderStateChanged(ChangeEvent evt) {

     // Only user moves pass this check; this handler does not test getValueIsAdjusting, so each
     // value change during a drag is sent.
     if (!settingSlider) {
        remoteServer.setRemoteParameter(SRC_FILE_OBJ, PERCENT_CMD, positionSlider.getValue());
        // Re-reading snaps the slider to the position the server accepted, under the guard flag.
        syncSlider();
     }
  }

  private void metadataButtonActionPerformed(ActionEvent evt) {
     if (metaDialog == null) {
        // Built once; the cast requires this dialog's parent to be a Frame, and the object name is
        // fixed to the value current at this moment.
        metaDialog = new MetadataDialog((Frame) super.getParent(), false);
        metaDialog.setObject(SRC_FILE_OBJ);
        metaDialog.setup(remoteServer, streamNum);

        if (streamNum < 0) {
           metaDialog.setTitle("Multiple Stream File Source Metadata");
        }
        else {
           metaDialog.setTitle(String.format("%s File Source Metadata", streamName));
        }
     }

     // Metadata is refreshed on every opening, including when the dialog is reused.
     metaDialog.syncMetadata();

     metaDialog.setLocationRelativeTo(getParent());
     metaDialog.setCheckWithTimer(true);
     metaDialog.setVisible(true);

  }
   // Variables declaration
   private JCheckBox autoLoopCheckBox;
   private JLabel currentTimeLabel;
   private JLabel currentTimeValue;
   private JLabel endTimeLabel;
   private JLabel endTimeValue;
   private JLabel filenameLabel;
   private JPanel filenamePanel;
   private JTextField filenameValue;
   private JPanel infoPanel;
   private JButton metadataButton;
   private JButton openButton;
   private JLabel pathLabel;
   /**
    * Shows the compacted full path from the server, or "---" when none is reported.
    */
   private JLabel pathValue;
   private JButton playButton;
   /**
    * Position in percent of the file; user moves are written to the Percent parameter.
    */
   private JSlider positionSlider;
   private JLabel speedLabel;
   private JPanel speedPanel;
   private JSpinner speedValue;
   private JButton stopButton;
   // End of variables declaration


}
