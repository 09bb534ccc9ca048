package spx.av.svr;

import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import spx.net.RemoteServer;
import spx.utils.Image;

/**
 * Base dialog with a single background scheduler whose tasks run on the Swing event thread.
 */
public abstract class ComponentDialog extends javax.swing.JDialog
{
  protected RemoteServer remoteServer=null;
  protected MetadataDialog metaDialog=null;
  private ScheduledExecutorService scheduler=Executors.newSingleThreadScheduledExecutor();
  
  public ComponentDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
    setMinimumSize(new Dimension(270, 50));
  }

  public ComponentDialog(java.awt.Window parent, boolean modal) 
  {
    super(parent, modal ? java.awt.Dialog.ModalityType.APPLICATION_MODAL : java.awt.Dialog.ModalityType.MODELESS);
    this.initComponents();
    this.setMinimumSize(new Dimension(270,50));
  }

  public ComponentDialog(java.awt.Dialog parent, boolean modal) 
  {
    super(parent, modal);
    this.initComponents();
    this.setMinimumSize(new Dimension(270,50));
  }
  
   /**
    * Stops polling first, then hides and closes any metadata dialog.
    */
   public void close() {
       this.unscheduleAll();
       if(metaDialog != null) {
           metaDialog.setVisible(false);
           metaDialog.close();
       }
   }

  public abstract void setStreamName(String streamName);
  protected abstract void setStreamNumber(int streamNum);
  public void setup(RemoteServer server, int streamNum)
  {
    // The stream number is set before the server is assigned. sync runs only with a non-null
    // server.
    this.setStreamNumber(streamNum);
    this.remoteServer=server;
    if(this.remoteServer!=null) this.sync();
  }
  
  protected ScheduledFuture<?> schedule(final Runnable command, 
                                        final long initialDelay, 
                                        final long period, 
                                        final TimeUnit unit, 
                                        final boolean requiresRemoteServer)
  {
    // One thread plus invokeAndWait means runs never overlap, and a slow command delays later
    // runs.
    return this.scheduler.scheduleAtFixedRate(new Runnable()
    {
      @Override
      public void run() 
      {
        // While not connected, a tick is skipped rather than cancelled, so polling resumes once
        // connected.
        if(!requiresRemoteServer || 
           (remoteServer!=null && remoteServer.isConnected()))
        {
          try 
          {
            // Exceptions from command arrive wrapped in InvocationTargetException and are logged.
            // Letting one escape would stop all later runs of this task.
            java.awt.EventQueue.invokeAndWait(command);
          } 
          catch (InterruptedException ex) 
          {
            Logger.getLogger(ComponentDialog.class.getName()).log(Level.SEVERE, null, ex);
          } 
          catch (InvocationTargetException ex) 
          {
            Logger.getLogger(ComponentDialog.class.getName()).log(Level.SEVERE, null, ex);
          }
        }
      }
    }, initialDelay, period, unit);
  }
  
  /**
   * Titles this dialog, e.g. "Stream 1 AAC Encoder", and its metadata dialog, if built, the same
   * with " Metadata" after it.
   */
  protected void setTitles(String title)
  {
    setTitle(title);
    if(metaDialog != null) metaDialog.setTitle(title + " Metadata");
  }

  /**
   * Shows the metadata dialog of the remote object obj (the Metadata... button), built on first
   * use and re-read on every opening.
   */
  protected void showMetadata(String obj, int streamNum)
  {
    if(metaDialog == null)
    {
      metaDialog = new MetadataDialog((java.awt.Frame)getParent(), false);
      metaDialog.setObject(obj);
      metaDialog.setup(remoteServer, streamNum);
      metaDialog.setTitle(getTitle() + " Metadata");
    }
    metaDialog.syncMetadata();
    metaDialog.setLocationRelativeTo(getParent());
    metaDialog.setVisible(true);
  }

  /** Makes a spinner show Mb/s to three fraction digits (1000 b/s), so 1.5 reads as "1.500". */
  protected static void showMbps(javax.swing.JSpinner spinner)
  {
    ((javax.swing.JSpinner.NumberEditor)spinner.getEditor()).getFormat().setMinimumFractionDigits(3);
  }

  /** Shows the remote bits per second obj.param in a Mb/s spinner: 8000000 becomes 8.0. */
  protected void syncMbps(javax.swing.JSpinner spinner, String obj, String param)
  {
    spinner.setValue(remoteServer.getRemoteParameterAsLong(obj, param) / 1000.0 / 1000.0);
  }

  /**
   * Sends a Mb/s spinner's value to obj.param in bits per second, rounded to the nearest bit (0.8
   * gives 800000), and reads it back.
   */
  protected void setMbps(javax.swing.JSpinner spinner, String obj, String param)
  {
    remoteServer.setRemoteParameter(obj, param, Math.round((Double)spinner.getValue() * 1000.0 * 1000.0));
    syncMbps(spinner, obj, param);
  }

  protected void sync() {}
  protected void unscheduleAll()
  {
    // Shutdown cancels the periodic tasks and cannot be undone; schedule throws after this.
    this.scheduler.shutdown();
  }
  
  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    this.setIconImages(Image.getIconList());

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 400, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 300, Short.MAX_VALUE)
    );

    this.pack();
  }
}
