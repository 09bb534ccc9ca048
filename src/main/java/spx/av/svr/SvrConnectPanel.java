/*
 * Shows a live list of servers found through heartbeats and lets the user connect to one or
 * disconnect. Heartbeats arrive through a handler installed on the inherited remoteServer and are
 * applied on the Swing event thread. They add a radio button per new server, kept in
 * address-then-port order, or refresh the last-seen time of a known one. A repeating task drops
 * servers whose heartbeats have gone quiet. Connect checks that the peer reports itself as an AV
 * server, then updates the labels and buttons and notifies every registered ConnectHandler.
 * Disconnect reverses this, resets the remote server and installs the handlers again.
 */
package spx.av.svr;

import java.awt.EventQueue;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedSet;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

import spx.net.RemoteServer;
import spx.sc.net.Heartbeat;
import spx.sc.net.HeartbeatID;
import spx.sc.net.Utils;
import spx.utils.ComponentPanel;
import spx.utils.Ticker;

/**
 * Panel for connecting to a server
 *
 */
public class SvrConnectPanel extends ComponentPanel {

    //SvrPanel + super members
    private MainPanel mainPanel = null;

    //Server Connect Panel members
    private SortedSet<ServerInfo> serverInfoList = Collections.synchronizedSortedSet(new TreeSet<ServerInfo>());
    /**
     * Called in insertion order, with connect() after a successful connect and disconnect() after
     * every disconnect.
     */
    private LinkedList<SvrPanel.ConnectHandler> connectHandlers = new LinkedList<SvrPanel.ConnectHandler>();
    /**
     * Held so the pruning task built in the constructor can be passed to the inherited scheduler.
     */
    private Runnable infoTask = null;

    /**
     * Holds "Windows" until a server reports a non-empty platform. disconnect() does not clear it,
     * so it keeps the last server's value.
     */
    private String platform = "Windows";

    /**
     * initComponents must run before the task is built, because the task uses serversPanel,
     * serversGroup and connectButton.
     */
    public SvrConnectPanel() {
        initComponents();

        // Periodically drop servers whose heartbeats have stopped
        infoTask = new TimerTask() {
            @Override
            public void run() {
                Ticker now = new Ticker();

                boolean someRemoved = false;
                Iterator<ServerInfo> i = serverInfoList.iterator();
                while (i.hasNext()) {
                    ServerInfo s = i.next();
                    // A server stays listed while its last heartbeat is no more than 5000
                    // Ticker.getDiff units old. Each heartbeat from that server resets lastHbTime,
                    // which restarts the count.
                    if (s.lastHbTime.getDiff(now) > 5000) {
                        // Removing through the iterator keeps the loop valid while the sorted set
                        // shrinks.
                        i.remove();
                        serversPanel.remove(s.radio);
                        // Also clears the group's selection if this server was picked.
                        serversGroup.remove(s.radio);
                        someRemoved = true;
                    }
                }
                // With no server picked (none left, or the picked one dropped) Connect is
                // disabled. It is never re-enabled here, only by a radio click.
                if (serversGroup.getSelection() == null) {
                    connectButton.setEnabled(false);
                }
                if (someRemoved) {
                    serversPanel.revalidate();
                    serversPanel.repaint();
                }
            }
        };
        // Hands the pruning task to the inherited scheduler, so pruning keeps running for the life
        // of the panel.
        this.schedule(infoTask, 1, 1, TimeUnit.SECONDS, false);
    }

    public void setMainPanel(MainPanel mainPanel) {
        this.mainPanel = mainPanel;
    }

    /**
     * Handlers are installed here and not in the constructor, because they need the inherited
     * remoteServer.
     */
    @Override
    protected void sync() {
        installRemoteServerHandlers();
    }

    /**
     * Installs a handler for when connection to a server takes place
     *
     * @param connectHandler
     */
    public void installConnectHandler(SvrPanel.ConnectHandler connectHandler) {
        // Duplicates are not filtered out, so a handler added twice is called twice.
        connectHandlers.add(connectHandler);
    }

    /**
     * Connects to the specified address and port
     *
     * @param address
     * @param port
     * @throws IOException
     */
    public void connect(InetAddress address, int port) throws IOException {
        // Precondition: remoteServer must be set before connecting, or this throws
        // NullPointerException rather than IOException.
        if (remoteServer == null) {
            throw new NullPointerException("Remote Server not set");
        }
        remoteServer.connect(address, port);
        // The transport connect alone does not prove the peer is an AV server. Its "Svr" "Title"
        // parameter must be exactly "SPxAVServer", and a null title fails the check.
        String title = remoteServer.getRemoteParameterAsString("Svr", "Title");
        if (title != null && title.equals("SPxAVServer")) {
            // Platform is read only after the title check passes, so a rejected server never
            // changes it.
            platform = remoteServer.getRemoteParameterAsString("Svr", "Platform");
            if (platform == null || platform.isEmpty()) {
                platform = "Windows"; //default when the server reports no platform
            }
            String connectMsg = String.format("Connected to %s.", Utils.formatAddr(address, port));
            connectStatusLabel.setText("Connected to");
            connectAddressLabel.setText(Utils.formatAddr(address, port));
            mainPanel.outputMessage(connectMsg);
            connectButton.setEnabled(false);
            disconnectButton.setEnabled(true);

            // Handlers run after the labels and buttons already show the connected state.
            for (SvrPanel.ConnectHandler handler : connectHandlers) {
                handler.connect();
            }
        } else {
            // Going through disconnect() resets remoteServer, restores the "Not connected" view
            // and notifies the handlers before the IOException reaches the caller.
            disconnect();
            throw new IOException("Server is not an SPx AV-Server.\n"
                    + "This is normally caused by an SPx Server listening on the same port for connections as the SPx AV-Server.\n"
                    + "Consider changing the Svr.ClientPort/Svr.Port setting in one of the servers.");
        }
    }

    /**
     * Disconnects from the currently connected server
     *
     * @throws IOException
     */
    public void disconnect() throws IOException {
        if (remoteServer == null) {
            throw new NullPointerException("Remote Server not set");
        }
        // The guard lets disconnect() also be used to clean up a link that is already down, or a
        // rejected one, without calling the remote disconnect again.
        if (remoteServer.isConnected()) {
            remoteServer.disconnect();
        }
        connectStatusLabel.setText("Not connected");
        connectAddressLabel.setText(" ");
        mainPanel.outputMessage("Disconnected from server.");
        connectButton.setEnabled(true);
        disconnectButton.setEnabled(false);
        // Reset comes after the UI update and before the handlers run, so handlers see a reset
        // server.
        remoteServer.reset();

        for (SvrPanel.ConnectHandler handler : connectHandlers) {
            handler.disconnect();
        }
        installRemoteServerHandlers(); //re-install handlers after reset
    }

    /**
     * Returns platform description of the connected server
     *
     * @return
     */
    public String getConnectedPlatform() {
        // Returns "Windows" before any connect, and still returns the last server's value after
        // disconnect.
        return platform;
    }

    /**
     * Identity is address plus listening port. A server listens on that port, and heartbeats from
     * it refresh the entry.
     */
    private class ServerInfo implements Comparable<ServerInfo> {

        public final InetAddress clientAddress;
        public final int clientPort;
        /**
         * Replaced by setNow() on each repeat heartbeat. The pruning task compares it with the
         * current time.
         */
        public Ticker lastHbTime;
        /**
         * Null until the heartbeat handler creates the button, before the entry is added to
         * serverInfoList.
         */
        public JRadioButton radio;

        public ServerInfo(InetAddress address, int port) {
            this.clientAddress = address;
            this.clientPort = port;
            this.lastHbTime = new Ticker();
        }

        @Override
        public boolean equals(Object that) {
            if (!(that instanceof ServerInfo)) {
                return false;
            }
            ServerInfo other = (ServerInfo) that;
            // Agrees with compareTo on address and port, so list membership and equals-based
            // refresh match the same entry.
            if (!this.clientAddress.equals(other.clientAddress)) {
                return false;
            }
            if (this.clientPort != other.clientPort) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 5;
            // Starts at 5 and multiplies by 97 at each step. A null address adds 0.
            hash = 97 * hash + (this.clientAddress != null ? this.clientAddress.hashCode() : 0);
            hash = 97 * hash + this.clientPort;
            return hash;
        }

        @Override
        public int compareTo(ServerInfo other) {
            final int BEFORE = -1;
            final int EQUAL = 0;
            final int AFTER = 1;

            // TreeSet uses this method, not equals, to decide duplicates, so contains() and add()
            // in the heartbeat handler depend on it. The order is also the display order.
            byte[] addrBytes = this.clientAddress.getAddress();
            byte[] otherAddrBytes = other.clientAddress.getAddress();
            for (int i = 0; i < 4; ++i) {
                int thisByte = addrBytes[i] & 0xff;
                int otherByte = otherAddrBytes[i] & 0xff;
                if (thisByte < otherByte) {
                    return BEFORE;
                }
                if (thisByte > otherByte) {
                    return AFTER;
                }
            }
            if (this.clientPort < other.clientPort) {
                return BEFORE;
            }
            if (this.clientPort > other.clientPort) {
                return AFTER;
            }
            return EQUAL;
        }
    }

    private void installRemoteServerHandlers() {
        // A disconnect signalled by remoteServer goes through the same disconnect() as the button,
        // so the UI and handlers stay consistent. A failure is only logged.
        remoteServer.installHandlerDisconnect(new RemoteServer.DisconnectHandler() {
            @Override
            public void disconnectFn() {
                try {
                    disconnect();
                } catch (IOException ex) {
                    Logger.getLogger(SvrPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        // Every heartbeat reaches this handler, and non-AV ones are filtered inside the Runnable.
        remoteServer.installHandlerHeartbeats(new RemoteServer.HeartbeatHandler() {
            @Override
            public void heartbeatFn(final InetAddress address, final int port, final Heartbeat hb) {
                try {
                    // Waits until the event thread has applied the heartbeat, so all list and
                    // Swing changes from heartbeats happen on that thread.
                    EventQueue.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            // The key uses the port the heartbeat advertises, not the port it was
                            // sent from, so it matches what connect() will dial.
                            final ServerInfo sInfo = new ServerInfo(address, hb.listeningPort);
                            // Only list AV servers
                            if ((hb.appId & HeartbeatID.AV_SERVER) == 0) {
                                return;
                            }
                            // A new server gets a radio button and a full rebuild of the panel. A
                            // known server only has its time refreshed.
                            if (!serverInfoList.contains(sInfo)) {
                                JRadioButton radio = new JRadioButton(Utils.formatAddr(address, hb.listeningPort));
                                radio.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
                                sInfo.radio = radio;
                                serversGroup.add(radio);
                                // Choosing a server enables Connect only while not connected.
                                // While connected, clicks leave Connect disabled.
                                radio.addActionListener(new java.awt.event.ActionListener() {
                                    @Override
                                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                                        if (remoteServer != null && remoteServer.isConnected()) {
                                            return;
                                        }
                                        connectButton.setEnabled(true);
                                    }
                                });
                                serverInfoList.add(sInfo);
                                serversPanel.removeAll();
                                int locIdx = 0;
                                for (ServerInfo si : serverInfoList) {
                                    java.awt.GridBagConstraints gbConRadio = new java.awt.GridBagConstraints();
                                    gbConRadio.gridx = 0;
                                    gbConRadio.gridy = locIdx;
                                    gbConRadio.fill = java.awt.GridBagConstraints.BOTH;
                                    gbConRadio.weightx = 1;
                                    serversPanel.add(si.radio, gbConRadio);
                                    ++locIdx;
                                }
                                // A filler in the row after the last radio takes all spare height
                                // (weighty 1), keeping the radios packed at the top.
                                JPanel dummy = new JPanel();
                                java.awt.GridBagConstraints dummyConstraints = new java.awt.GridBagConstraints();
                                dummyConstraints.gridx = 0;
                                dummyConstraints.gridy = locIdx;
                                dummyConstraints.fill = java.awt.GridBagConstraints.BOTH;
                                dummyConstraints.weighty = 1;
                                serversPanel.add(dummy, dummyConstraints);

                                serversPanel.revalidate();
                                serversPanel.repaint();
                            } else {
                                // Finds the stored entry by equals and refreshes its timestamp.
                                // The new sInfo is discarded because its radio is null.
                                Iterator<ServerInfo> it = serverInfoList.iterator();
                                while (it.hasNext()) {
                                    ServerInfo s = it.next();
                                    if (s.equals(sInfo)) {
                                        s.lastHbTime.setNow();
                                    }
                                }
                            }
                        }
                    });
                } catch (InterruptedException ex) {
                    // An interrupted or failed event-thread run only logs, and that heartbeat is
                    // lost.
                    Logger.getLogger(Applet.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InvocationTargetException ex) {
                    Logger.getLogger(Applet.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        serversGroup = new javax.swing.ButtonGroup();
        connectStatusLabel = new javax.swing.JLabel();
        connectAddressLabel = new javax.swing.JLabel();
        serversScrollPanel = new javax.swing.JScrollPane();
        serversPanel = new javax.swing.JPanel();
        connectButton = new javax.swing.JButton();
        disconnectButton = new javax.swing.JButton();

        setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Connection", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)));
        setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        setLayout(new java.awt.GridBagLayout());

        connectStatusLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        connectStatusLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        connectStatusLabel.setText("Not connected");
        connectStatusLabel.setMaximumSize(new java.awt.Dimension(135, 14));
        connectStatusLabel.setMinimumSize(new java.awt.Dimension(135, 14));
        connectStatusLabel.setPreferredSize(new java.awt.Dimension(135, 14));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(-5, 5, 0, 5);
        add(connectStatusLabel, gridBagConstraints);

        connectAddressLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        connectAddressLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        connectAddressLabel.setText(" ");
        connectAddressLabel.setMaximumSize(new java.awt.Dimension(135, 14));
        connectAddressLabel.setMinimumSize(new java.awt.Dimension(135, 14));
        connectAddressLabel.setPreferredSize(new java.awt.Dimension(135, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        add(connectAddressLabel, gridBagConstraints);

        serversScrollPanel.setMaximumSize(new java.awt.Dimension(135, 100));
        serversScrollPanel.setMinimumSize(new java.awt.Dimension(135, 100));
        serversScrollPanel.setPreferredSize(new java.awt.Dimension(135, 100));

        serversPanel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        serversPanel.setMaximumSize(new java.awt.Dimension(130, 500000000));
        serversPanel.setMinimumSize(new java.awt.Dimension(130, 10));
        serversPanel.setPreferredSize(new java.awt.Dimension(130, 10));
        serversPanel.setLayout(new java.awt.GridBagLayout());
        serversScrollPanel.setViewportView(serversPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(serversScrollPanel, gridBagConstraints);

        connectButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        connectButton.setText("Connect");
        // Starts disabled. A radio click enables it, and disconnect() enables it again.
        connectButton.setEnabled(false);
        connectButton.setMargin(new java.awt.Insets(2, 6, 2, 6));
        connectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(connectButton, gridBagConstraints);

        disconnectButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        disconnectButton.setText("Disconnect");
        disconnectButton.setEnabled(false);
        disconnectButton.setMargin(new java.awt.Insets(2, 6, 2, 6));
        disconnectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                disconnectButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        add(disconnectButton, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void connectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_connectButtonActionPerformed
        // Finds the selected radio in the group, then the ServerInfo holding that same button
        // instance, and connects to its stored address and port.
        Enumeration e = serversGroup.getElements();
        while (e.hasMoreElements()) {
            JRadioButton radio = (JRadioButton) e.nextElement();
            if (radio.getModel() == serversGroup.getSelection()) {
                for (ServerInfo s : serverInfoList) {
                    if (s.radio == radio) {
                        String failMsg = null;
                        try {
                            connect(s.clientAddress, s.clientPort);
                        } catch (IOException ex) {
                            failMsg = ex.getMessage();
                        }
                        // Failure is judged by the connection state, not only by the exception.
                        // The message adds the exception text when there is one, such as the
                        // not-an-AV-server explanation from connect().
                        if (!remoteServer.isConnected()) {
                            mainPanel.outputMessage(String.format("Failed to connect to %s%s", Utils.formatAddr(s.clientAddress, s.clientPort), failMsg != null ? ": " + failMsg : ""));
                        }
                        // Only one server can be selected, so the search ends after the first
                        // match.
                        return;
                    }
                }
            }
        }
    }//GEN-LAST:event_connectButtonActionPerformed

    private void disconnectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_disconnectButtonActionPerformed
        try {
            disconnect();
        } catch (IOException ex) {
            // A failing disconnect is logged and not shown to the user.
            Logger.getLogger(Applet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_disconnectButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton connectButton;
    private javax.swing.JLabel connectStatusLabel;
    private javax.swing.JLabel connectAddressLabel;
    private javax.swing.JButton disconnectButton;
    /**
     * The group holds at most one selection. The pruning task reads it to decide whether to
     * disable Connect.
     */
    private javax.swing.ButtonGroup serversGroup;
    private javax.swing.JPanel serversPanel;
    private javax.swing.JScrollPane serversScrollPanel;
    // End of variables declaration//GEN-END:variables
}
