package spx.utils;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

import spx.av.svr.StreamComponentPanel;
import spx.net.RemoteServer;

/**
 * Base class for component GUI panels
 * 
 */
public class ComponentPanel extends JPanel {

    protected RemoteServer remoteServer = null;
    /**
     * One thread, so scheduled commands never overlap. Each run holds this thread while the
     * command runs on the Event Dispatch Thread, which delays later runs.
     */
    private ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor();

    /** Constructor */
    public ComponentPanel() {

        initComponents();
    }

    /**
     * Passing null clears the link and skips sync().
     */
    public void setup(RemoteServer rm) {

        remoteServer = rm;
        if (remoteServer != null) {
            sync();
        }
    }

    /**
     * This method will be called by <code>setup()</code> <b>after</b> the
     * remote server link has been set.
     */
    protected void sync() {
    }

    /**
     * Schedule a task to be run periodically on the Event Dispatch Thread.
     * 
     * @param command - The command to be executed periodically
     * @param initialDelay - The delay before the first execution
     * @param period - The delay between subsequent executions
     * @param unit - The time units used for the delays
     * @param requiresRemoteServer - <code>true</code> if the remoteServer
     *                               member variable should be checked to see
     *                               if it is non-null and connected before
     *                               the command is run. If <code>true</code>
     *                               and there is no connection, the command
     *                               will not run.
     * @return A <code>ScheduledFuture</code> object, which can be used to
     *         manage the periodic task.
     */
    protected ScheduledFuture<?> schedule(Runnable command, long initialDelay, long period, TimeUnit unit,
            boolean requiresRemoteServer) {

        return scheduler.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {

                // The connection is checked on the scheduler thread, before handing over to the
                // Event Dispatch Thread. A skipped run keeps the schedule.
                if (!requiresRemoteServer || (remoteServer != null && remoteServer.isConnected())) {

                    try {
                        // Exceptions from the command arrive wrapped in InvocationTargetException
                        // and are logged here, so they do not cancel the repeating task.
                        EventQueue.invokeAndWait(command);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(StreamComponentPanel.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InvocationTargetException ex) {
                        Logger.getLogger(StreamComponentPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }, initialDelay, period, unit);
    }

    protected void unscheduleAll() {

        // Shutdown cancels periodic tasks by default and cannot be undone; schedule() afterwards
        // throws RejectedExecutionException.
        scheduler.shutdown();
    }

    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE));
    }
}
