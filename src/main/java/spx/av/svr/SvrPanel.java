/*
 * Groups the server sub-panels into one titled grid and keeps their enabled state in step with the
 * connection. The constructor builds one ConnectHandler that fans connect and disconnect out to
 * the sub-panels, and installs it on connectPanel so that panel's events drive the rest. setup
 * hands the RemoteServer to every sub-panel, and setMainPanel hands the MainPanel to the three
 * that take it. The remaining public methods forward to connectPanel. The Clear Messages button
 * forwards to mainPanel once one has been set.
 */
package spx.av.svr;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import spx.net.RemoteServer;
import spx.utils.ComponentPanel;
import spx.utils.ObjControlPanel;

public class SvrPanel extends ComponentPanel
{
    // Connection handler interface.
    public interface ConnectHandler
    {
        /**
         * Implemented in the constructor to enable or disable the sub-panels;
         * installConnectHandler also accepts implementations from outside.
         */
        public abstract void connect();
        public abstract void disconnect();
    }
    
    // Private variables.
    private MainPanel mainPanel = null;
    /**
     * The instance built in the constructor, which is the one installed on connectPanel there.
     */
    private ConnectHandler connectHandler;
    
    /**
     * initComponents must run first so connectPanel exists when the handler is installed. The
     * handler itself reads the sub-panel fields only when it is called.
     */
    public SvrPanel()
    {
        initComponents();
        
        // Set listeners so that the gui can be properly updated to reflect the connected state.
        connectHandler = new ConnectHandler()
        {
            @Override
            public void connect()
            {
                // Most sub-panels are only enabled, but saveConfigPanel and infoPanel get connect
                // calls. infoPanel's connect starts its 500 ms polling task and reads version and
                // license.
                saveConfigPanel.connect();
                objControlPanel.setEnabled(true);
                healthPanel.setEnabled(true);
                infoPanel.connect();
                priorityPanel.setEnabled(true);
                recordPanel.setEnabled(true);
                replayPanel.setEnabled(true);
            }
            
            @Override
            public void disconnect()
            {
                // infoPanel.disconnect cancels its polling task and resets its labels. recordPanel
                // is told to disconnect before it is disabled, and healthPanel's
                // installHeartbeatHandler call comes last, after every panel is disabled.
                saveConfigPanel.disconnect();
                objControlPanel.setEnabled(false);
                healthPanel.setEnabled(false);
                infoPanel.disconnect();
                priorityPanel.setEnabled(false);
                recordPanel.disconnect();
                recordPanel.setEnabled(false);
                replayPanel.setEnabled(false);
                healthPanel.installHeartbeatHandler();
            }            
        };
        
        connectPanel.installConnectHandler(connectHandler);             
    }
    
    /**
     * super.setup runs first, and the later calls read the inherited remoteServer field;
     * objControlPanel alone is passed rm directly.
     */
    @Override
    public void setup(RemoteServer rm)
    {
        // Store the parameters.
        super.setup(rm);
        
        // Do necessary setting up of other panels.
        connectPanel.setup(remoteServer);
        saveConfigPanel.setup(remoteServer);
        objControlPanel.setup(rm);
        healthPanel.setup(remoteServer);
        infoPanel.setup(remoteServer);
        priorityPanel.setup(remoteServer);
        recordPanel.setup(remoteServer);
        replayPanel.setup(remoteServer);        
    }    
    
    /**
     * Only connectPanel, saveConfigPanel and priorityPanel receive the MainPanel. The stored
     * reference is what the Clear Messages button uses.
     */
    public void setMainPanel(MainPanel mainPanel)
    {
        this.mainPanel = mainPanel;
        
        connectPanel.setMainPanel(mainPanel);
        saveConfigPanel.setMainPanel(mainPanel);
        priorityPanel.setMainPanel(mainPanel);
    }
        
    /**
     * Overrides the ComponentPanel hook with no work, so no sub-panel is synced from here.
     */
    @Override
    protected void sync()
    {
        // Do nothing at the minute.
    }
        
    /**
     * Delegates entirely to connectPanel and lets any IOException from it pass to the caller.
     */
    public void disconnect() throws IOException
    {
        connectPanel.disconnect();        
    }
    
    /**
     * Installs an outside handler on connectPanel through the same call the constructor uses for
     * its own handler.
     */
    public void installConnectHandler(ConnectHandler connectHandler)
    {
        connectPanel.installConnectHandler(connectHandler);
    }
    
    public String getConnectedPlatform()
    {
        return connectPanel.getConnectedPlatform();
    }    
    
    // NetBeans controlled function.                         
    private void initComponents() {

        // Column 0 stacks connect (rows 0-1), save config (row 2), priority (rows 3-5) and object
        // control (rows 6-8). Column 1 stacks health (row 0), info (rows 1-3), record (row 4),
        // replay (rows 5-6), the Clear Messages button (row 7) and an empty filler (row 8).
        connectPanel = new SvrConnectPanel();
        saveConfigPanel = new SvrSaveConfigPanel();
        healthPanel = new SvrHealthPanel();
        priorityPanel = new SvrPriorityPanel();
        objControlPanel = new ObjControlPanel();
        infoPanel = new SvrInfoPanel();
        recordPanel = new SvrRecordPanel();
        replayPanel = new SvrReplayPanel();
        clearMsgsButton = new JButton();
        dummyPanel = new JPanel();

        setBorder(BorderFactory.createTitledBorder(null, "Server", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11)));
        setFont(new Font("Segoe UI", Font.PLAIN, 11));
        setLayout(new GridBagLayout());

        // Null sizes make each sub-panel compute its own minimum, maximum and preferred sizes
        // instead of using fixed ones.
        connectPanel.setMaximumSize(null);
        connectPanel.setMinimumSize(null);
        connectPanel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // The -5 top inset, also used for healthPanel at the head of column 1, draws the first row
        // 5 pixels above its cell.
        gridBagConstraints.insets = new Insets(-5, 0, 0, 0);
        add(connectPanel, gridBagConstraints);

        saveConfigPanel.setMaximumSize(null);
        saveConfigPanel.setMinimumSize(null);
        saveConfigPanel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        add(saveConfigPanel, gridBagConstraints);

        healthPanel.setMaximumSize(null);
        healthPanel.setMinimumSize(null);
        healthPanel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(-5, 0, 0, 0);
        add(healthPanel, gridBagConstraints);

        priorityPanel.setMaximumSize(null);
        priorityPanel.setMinimumSize(null);
        priorityPanel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        add(priorityPanel, gridBagConstraints);

        // objControlPanel starts disabled here and is enabled only by the connect handler.
        objControlPanel.setEnabled(false);
        objControlPanel.setMaximumSize(null);
        objControlPanel.setMinimumSize(null);
        objControlPanel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        add(objControlPanel, gridBagConstraints);

        infoPanel.setMaximumSize(null);
        infoPanel.setMinimumSize(null);
        infoPanel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        add(infoPanel, gridBagConstraints);

        recordPanel.setMaximumSize(null);
        recordPanel.setMinimumSize(null);
        recordPanel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        add(recordPanel, gridBagConstraints);

        replayPanel.setMaximumSize(null);
        replayPanel.setMinimumSize(null);
        replayPanel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        add(replayPanel, gridBagConstraints);

        clearMsgsButton.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        clearMsgsButton.setText("Clear Messages");
        clearMsgsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearMsgsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(clearMsgsButton, gridBagConstraints);

        // The empty dummyPanel is the only component with weights. It takes all spare height and
        // sends extra width to column 1, which keeps the other components packed toward the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(dummyPanel, gridBagConstraints);
    }

    private void clearMsgsButtonActionPerformed(ActionEvent evt)                                                
    {                                                    
        // Until setMainPanel has been called, the button does nothing.
        if (mainPanel != null)
            mainPanel.clearMessages();
    }  
    
    // NetBeans variables.                    
    private JButton clearMsgsButton;
    private SvrConnectPanel connectPanel;
    private JPanel dummyPanel;
    private SvrHealthPanel healthPanel;
    private SvrInfoPanel infoPanel;
    private ObjControlPanel objControlPanel;
    private SvrPriorityPanel priorityPanel;
    private SvrRecordPanel recordPanel;
    private SvrReplayPanel replayPanel;
    private SvrSaveConfigPanel saveConfigPanel;
}
