package spx.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.MatchResult;

import spx.packets.AVInfo;
import spx.packets.Alert;
import spx.packets.AlertError;
import spx.packets.AlertHPxAlarm;
import spx.packets.AlertLogic;
import spx.packets.Plot;
import spx.packets.TrackerStatus;
import spx.packets.Type;
import spx.packets.tracks.Extended;
import spx.packets.tracks.Minimal;
import spx.packets.tracks.Normal;
import spx.sc.net.DefaultPorts;
import spx.sc.net.Heartbeat;
import spx.sc.net.Utils;
import spx.utils.Threadable;

/**
 * <p>
 * An interface for sending and receiving data from a SPx server</p>
 *
 * <p>
 * Each RemoteServer object represents a server to which you can connect. The
 * connect method allows connection to a particular server. You can then send
 * commands and receive data from the server you connected to using the
 * installed callbacks.

 * <p>When connecting to the server a message socket is opened on a free
 * local UDP port. The port used is supplied to the server during the
 * handshake procedure. During this handshake the server also reports whether
 * it supports length-prefixed commands, allowing the client to adapt.
 * </p>
 * <p>After connecting to the server and while connected a thread in this
 * object will remain waiting to receive UDP packets from the server. Any
 * messages received will trigger a callback using a MessageHandler
 * method if one has been installed. Any heartbeats received similarly fire
 * the installed HeartbeatHandler(s). Likewise plots and tracks can also be
 * received.
 *
 */
public class RemoteServer {

    private boolean supportsCmd = false;   // if true, commands are sent with a length prefix
    private Socket svrSock = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private DatagramSocket sockMsgs = null;   // for receiving messages from the server
    // not bound to known multicast address
    private int sockMsgsPort = 0;
    /**
     * Holds the sockets opened by addSocket; close() closes them all.
     */
    private final LinkedList<DatagramSocket> sockList = new LinkedList<>(); // list of added sockets
    private PacketDecoder packetDecoder = null;
    // handlers keeping track of user-specified handlers
    private final LinkedList<MsgHandlerItem> msgHandlerList = new LinkedList<>();
    private final LinkedList<Threadable> threadableList = new LinkedList<>();
    private final LinkedList<HeartbeatHandler> hbHandlerList = new LinkedList<>();
    private final LinkedList<AVInfoHandler> avInfoHandlerList = new LinkedList<>();
    private final LinkedList<PlotHandler> plotHandlerList = new LinkedList<>();
    private final LinkedList<TrackHandler> trackHandlerList = new LinkedList<>();
    private final LinkedList<TrackerStatusHandler> trackerStatusHandlerList = new LinkedList<>();

    private final LinkedList<AlertHandler> alertHandlerList = new LinkedList<>();
    private final LinkedList<DisconnectHandler> disconnectHandlerList = new LinkedList<>();

    /**
     * One receive loop for each added address and port, used by removeSocket and reset.
     */
    private final TreeMap<AddressPort, Threadable> socketThreads = new TreeMap<>();

    private PacketDecoder.DecodeFn alertHandler = null;

    private static final String HANDSHAKE_COMMAND = "handshake";
    private static final String SET_COMMAND = "set";
    private static final String GET_COMMAND = "get";

    // private utility class
    private class AddressPort implements Comparable<AddressPort> {

        public AddressPort(String address, int port) {
            this.address = address;
            this.port = port;
        }

        public String address = null;
        public int port = 0;

        @Override
        public int compareTo(AddressPort o) {
            // Orders by address text, then by port, as the TreeMap key requires. Different
            // spellings of one address are distinct keys.
            int addrComp = this.address.compareTo(o.address);
            if (addrComp != 0) {
                return addrComp;
            }
            return Integer.valueOf(this.port).compareTo(o.port);
        }
    }

    // private structures

    private class MsgHandlerItem {

        public String prefix;
        public MessageHandler handler;
    }

    /**
     * Default class constructor with no heartbeat address or port provided.
     *
     * @throws java.net.UnknownHostException problem creating internet address
     * @throws java.io.IOException problem creating socket
     */
    public RemoteServer() throws UnknownHostException, IOException {
        this(null, 0);
    }

    /**
     * Constructor with heartbeat address provided and but default port.
     *
     * @param hbeatAddr address to monitor for heartbeats from servers;
     * @throws java.net.UnknownHostException problem creating internet address
     * @throws java.io.IOException problem creating socket
     */
    public RemoteServer(String hbeatAddr) throws UnknownHostException, IOException {
        this(hbeatAddr, 0);
    }

    /**
     * Create a RemoteServer to receive UDP-based messages.
     *
     * @param hbeatAddr heartbeat address to listen to, or null if should listen to default
     * @param hbeatPort UDP port to listen to for packets, or 0 for default
     * @throws java.net.UnknownHostException internet address error
     * @throws java.io.IOException problem creating socket
     */
    public RemoteServer(String hbeatAddr, int hbeatPort) throws UnknownHostException, IOException {

        // set up callbacks
        packetDecoder = new PacketDecoder();
        packetDecoder.installHandler(new PacketDecoder.DecodeFn() {
            @Override
            public void decode(int packetType, InetAddress address,
                    int port, Date time, byte[] payload, int numBytes) {

                LinkedList<HeartbeatHandler> tmpHbHandlerList = null;
                // Handler lists are copied under their lock and called outside it, so a callback
                // may install handlers without deadlock or ConcurrentModificationException. One
                // Heartbeat is shared by all handlers, and null entries are skipped.
                synchronized (hbHandlerList) {
                    // gather all handlers into a list for calling
                    tmpHbHandlerList = new LinkedList<>(hbHandlerList);
                }

                Heartbeat hb = new Heartbeat(payload);
                for (HeartbeatHandler h : tmpHbHandlerList) {
                    if (h != null) {
                        h.heartbeatFn(address, port, hb);
                    }
                }
            }

        }, Type.HEARTBEAT);

        packetDecoder.installHandler(new PacketDecoder.DecodeFn() {
            @Override
            public void decode(int packetType, InetAddress address,
                    int port, Date time, byte[] payload, int numBytes) {
                // gather all handlers into a list for calling
                LinkedList<PlotHandler> tmpPlotHandlerList = null;
                synchronized (plotHandlerList) {
                    tmpPlotHandlerList = new LinkedList<>(plotHandlerList);
                }
                for (PlotHandler p : tmpPlotHandlerList) {
                    // A new Plot is decoded for each handler, so handlers never share one object.
                    // With no handlers, nothing is decoded.
                    Plot plot = new Plot(payload);
                    p.plotFn(time, address, port, plot);
                }
            }

        }, Type.PLOT);

        packetDecoder.installHandler(new PacketDecoder.DecodeFn() {
            @Override
            public void decode(int packetType, InetAddress address,
                    int port, Date time, byte[] payload, int numBytes) {
                // gather all handlers into a list for calling
                LinkedList<TrackHandler> tmpTrackHandlerList = null;
                synchronized (trackHandlerList) {
                    tmpTrackHandlerList = new LinkedList<>(trackHandlerList);
                }
                for (TrackHandler t : tmpTrackHandlerList) {
                    Minimal trackMin = new Minimal(payload);
                    // Type 272 carries only the minimal record, so norm and ext are passed as
                    // null.
                    t.trackFn(time, address, port, trackMin, null, null);
                }
            }

        }, Type.TRACK_MIN);

        packetDecoder.installHandler(new PacketDecoder.DecodeFn() {
            @Override
            public void decode(int packetType, InetAddress address,
                    int port, Date time, byte[] payload, int numBytes) {
                // gather all handlers into a list for calling
                LinkedList<TrackHandler> tmpTrackHandlerList = null;
                synchronized (trackHandlerList) {
                    tmpTrackHandlerList = new LinkedList<>(trackHandlerList);
                }

                for (TrackHandler t : tmpTrackHandlerList) {
                    Normal trackNorm = new Normal(payload);
                    // Type 273 fills min and norm; ext is null.
                    t.trackFn(time, address, port, trackNorm.min, trackNorm, null);
                }
            }

        }, Type.TRACK_NORM);

        packetDecoder.installHandler(new PacketDecoder.DecodeFn() {
            @Override
            public void decode(int packetType, InetAddress address,
                    int port, Date time, byte[] payload, int numBytes) {
                // gather all handlers into a list for calling
                LinkedList<TrackHandler> tmpTrackHandlerList = null;
                synchronized (trackHandlerList) {
                    tmpTrackHandlerList = new LinkedList<>(trackHandlerList);
                }
                for (TrackHandler t : tmpTrackHandlerList) {
                    Extended trackExt = new Extended(payload);
                    // Type 274 passes all three levels taken from one Extended record.
                    t.trackFn(time, address, port, trackExt.norm.min, trackExt.norm, trackExt);
                }
            }
        }, Type.TRACK_EXT);

        packetDecoder.installHandler(new PacketDecoder.DecodeFn() {
            @Override
            public void decode(int packetType, InetAddress address,
                    int port, Date time, byte[] payload, int numBytes) {
                // gather all handlers into a list for calling
                LinkedList<TrackerStatusHandler> tmpTrackerStatusHandlerList = null;
                synchronized (trackerStatusHandlerList) {
                    tmpTrackerStatusHandlerList = new LinkedList<>(trackerStatusHandlerList);
                }
                for (TrackerStatusHandler t : tmpTrackerStatusHandlerList) {
                    // A new TrackerStatus is decoded for each handler.
                    TrackerStatus trackerStatus = new TrackerStatus(payload);
                    t.trackerStatusFn(time, address, port, trackerStatus);
                }
            }
        }, Type.TRACKER_STATUS);

        // do the alert stuff in one go
        alertHandler = new PacketDecoder.DecodeFn() {
            @Override
            public void decode(int packetType, InetAddress address,
                    int port, Date time, byte[] payload, int numBytes) {

                LinkedList<AlertHandler> tmpAlertHandlerList = null;
                synchronized (alertHandlerList) {
                    // gather all handlers into a list for calling
                    tmpAlertHandlerList = new LinkedList<>(alertHandlerList);
                }

                Alert alert = null;
                // One decoder serves types 384 to 386, and the packet type picks the Alert
                // subclass. The alert is decoded once and shared by all handlers.
                switch (packetType) {
                    case Type.ALERT_ERROR:
                        alert = new AlertError(payload);
                        break;
                    case Type.ALERT_HPX_ALARM:
                        alert = new AlertHPxAlarm(payload);
                        break;
                    case Type.ALERT_LOGIC:
                        alert = new AlertLogic(payload);
                        break;
                    default:
                        alert = new Alert(payload);
                        break;
                }
                for (AlertHandler a : tmpAlertHandlerList) {
                    a.alertFn(time, address, port, packetType, alert);
                }
            }
        };

        // The same decoder object is registered once for each of the three types.
        packetDecoder.installHandler(alertHandler, Type.ALERT_ERROR);
        packetDecoder.installHandler(alertHandler, Type.ALERT_HPX_ALARM);
        packetDecoder.installHandler(alertHandler, Type.ALERT_LOGIC);

        packetDecoder.installHandler(new PacketDecoder.DecodeFn() {
            @Override
            public void decode(int packetType, InetAddress address,
                    int port, Date time, byte[] payload, int numBytes) {

                LinkedList<AVInfoHandler> tmpAvInfoHandlerList = null;
                synchronized (avInfoHandlerList) {
                    // gather all handlers into a list for calling
                    tmpAvInfoHandlerList = new LinkedList<>(avInfoHandlerList);
                }

                // Decoded once, even when no handler is installed, and shared by all handlers.
                AVInfo avInfo = new AVInfo(payload);

                for (AVInfoHandler h : tmpAvInfoHandlerList) {
                    if (h != null) {
                        h.infoFn(time, address, port, avInfo);
                    }
                }
            }
        }, Type.AV_INFO);

        // now the threads
        Threadable heartbeatCheck = new Threadable() {

            volatile boolean isStopRequested = false;
            final byte[] hbBuf = new byte[2048];
            // Opened while the anonymous object is built, so a socket failure surfaces as the
            // constructor's IOException.
            final DatagramSocket sockHb = setupSocket(hbeatAddr, hbeatPort, null);

            @Override
            public void run() {
                DatagramPacket p = new DatagramPacket(hbBuf, hbBuf.length);
                while (!isStopRequested) {
                    if (sockHb != null) {
                        try {
                            sockHb.receive(p);
                            Heartbeat hb = null;

                            try {
                                LinkedList<HeartbeatHandler> tmpHbHandlerList = null;
                                synchronized (hbHandlerList) {
                                    // gather all handlers into a list for calling
                                    tmpHbHandlerList = new LinkedList<>(hbHandlerList);
                                }
                                // Every packet on the heartbeat socket is first parsed as a
                                // heartbeat. If it is too short (BufferUnderflowException), it
                                // goes to the packet decoder instead.
                                hb = new Heartbeat(p.getData());
                                for (HeartbeatHandler h : tmpHbHandlerList) {
                                    if (h != null) {
                                        h.heartbeatFn(p.getAddress(), p.getPort(), hb);
                                    }
                                }
                            } catch (BufferUnderflowException e) {
                                try {
                                    packetDecoder.decodePacket(p);
                                } catch (InterruptedException e1) {
                                }
                            }
                        } catch (SocketTimeoutException e) {
                            // no packets
                        } catch (IOException ex) {
                            Logger.getLogger(RemoteServer.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(RemoteServer.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
                // This thread owns the heartbeat socket and closes it only after its loop ends.
                sockHb.close();
            }

            @Override
            public void close() {
                isStopRequested = true;
            }
        };

        // Threads are not marked daemon, so they take the creating thread's daemon status and run
        // until close() sets their stop flags.
        Thread heartbeatThread = new Thread(heartbeatCheck, "HeartbeatReceiver");
        heartbeatThread.start();
        threadableList.add(heartbeatCheck);

        Threadable msgsCheck = new Threadable() {

            final byte[] msgBuf = new byte[2048];
            volatile boolean isStopRequested = false;

            @Override
            public void run() {
                DatagramPacket p = new DatagramPacket(msgBuf, msgBuf.length);
                while (!isStopRequested) {
                    // sockMsgs stays null until the first connect, so until then the loop polls
                    // every 100 ms.
                    if (sockMsgs != null) {
                        try {
                            sockMsgs.receive(p);
                            handleMsg(msgBuf, p.getLength(), p.getAddress());
                        } catch (SocketTimeoutException e) {
                            // no packets
                        } catch (SocketException ex) {
                            // When close() closes sockMsgs, receive throws SocketException, which
                            // ends this thread at once instead of after the timeout.
                            break;
                        } catch (IOException ex) {
                            Logger.getLogger(RemoteServer.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            break;
                        }
                    }
                }
            }

            @Override
            public void close() {
                isStopRequested = true;
            }
        };

        Thread msgsThread = new Thread(msgsCheck, "MessageReceiver");
        msgsThread.start();
        threadableList.add(msgsCheck);
    }

    /**
     * Connect to a server given its address.
     *
     * @param address the numeric address to connect to
     * @param port the port to connect to
     * @throws java.net.ConnectException unable to connect to server
     * @throws java.net.SocketTimeoutException unable to connect to server
     * @throws java.io.InterruptedIOException unable to connect to server
     * @throws java.net.UnknownHostException unable to connect to server
     * @throws java.io.IOException unable to connect to server
     */
    public void connect(InetAddress address, int port)
            throws ConnectException, SocketTimeoutException, InterruptedIOException,
            UnknownHostException, IOException {

        connect(Utils.formatAddr(address), port);
    }

    /**
     * Connect to a server given its address as a long.
     *
     * @param address the numeric address to connect to
     * @param port the port to connect to
     * @throws java.net.ConnectException unable to connect to server
     * @throws java.net.SocketTimeoutException unable to connect to server
     * @throws java.io.InterruptedIOException unable to connect to server
     * @throws java.net.UnknownHostException unable to connect to server
     * @throws java.io.IOException unable to connect to server
     */
    public void connect(long address, int port)
            throws ConnectException, SocketTimeoutException, InterruptedIOException,
            UnknownHostException, IOException {

        connect(Utils.formatAddr(address), port);
    }

    /**
     * Connect to a server on the given address.
     *
     * @param address the address you are connecting to
     * @param port the port you are connecting to
     * @throws java.net.ConnectException unable to connect to server
     * @throws java.net.SocketTimeoutException unable to connect to server
     * @throws java.io.InterruptedIOException unable to connect to server
     * @throws java.net.UnknownHostException unable to connect to server
     * @throws java.io.IOException unable to connect to server
     */
    public void connect(String address, int port)
            throws ConnectException, SocketTimeoutException, InterruptedIOException,
            UnknownHostException, IOException {

        // When already connected this returns without checking the address, so disconnect first to
        // switch servers.
        if (svrSock != null) {
            return;
        }
        boolean connected = false;

        try {
            // The message socket must exist before the reply so its port can go into "handshake
            // msg=<port>". It is created once and kept across disconnect and reconnect.
            setupMessageSocket();
            if (address == null) {
                address = "127.0.0.1";
            }
            if (port == 0) {
                port = DefaultPorts.SERVER;
            }
            InetAddress inetAddr = InetAddress.getByName(address);

            InetSocketAddress sockAddr = new InetSocketAddress(inetAddr, port);
            supportsCmd = false;

            // connect and wait for the server's handshake, then reply to it
            svrSock = new Socket();
            // Connecting waits up to 1000 ms, and each later read, including the handshake and
            // command replies, waits up to 1500 ms.
            svrSock.setSoTimeout(1500);
            svrSock.connect(sockAddr, 1000);

            inputStream = svrSock.getInputStream();
            outputStream = svrSock.getOutputStream();
            byte[] recvBuf = new byte[64];
            int bytesRead = 0;
            // A single read of at most 64 bytes has to hold the whole handshake line.
            bytesRead = inputStream.read(recvBuf);
            if (bytesRead <= 0) {
                throw new IOException("No handshake");
            }
            String inputString = new String(recvBuf, 0, bytesRead);

            Scanner s = new Scanner(inputString);
            // Servers that report cmd= are matched first; the shorter form is tried only if it is
            // absent. Only cmd=1 turns on length-prefixed commands.
            if (s.findInLine("handshake patch=(\\d*) hb=(\\d*) cmd=(\\d*)") != null) {
                MatchResult result = s.match();
                if (result.groupCount() != 3) {
                    throw new IOException("Bad handshake");
                }
                supportsCmd = Integer.parseInt(result.group(3)) == 1;
            } else if (s.findInLine("handshake patch=(\\d*) hb=(\\d*)") != null) {
                MatchResult result = s.match();
                if (result.groupCount() != 2) {
                    throw new IOException("Bad handshake");
                }
            } else {
                throw new IOException("Bad handshake");
            }

            // Sent without a length prefix; supportsCmd is applied only in the set and get paths.
            String msg = String.format(Locale.ROOT, "%s msg=%d", HANDSHAKE_COMMAND, sockMsgsPort);
            sendCommand(msg);
            connected = true;
        } finally {
            // On any failure the socket is closed and cleared, so the svrSock check above does not
            // block a retry.
            if (!connected) {
                if (svrSock != null) {
                    svrSock.close();
                }
                svrSock = null;
            }
        }
    }

    /**
     * Disconnect from the server.
     *
     * @throws java.io.IOException error closing the connection
     */
    public void disconnect()
            throws IOException {

        if (svrSock == null) {
            return;
        }
        // Does not notify disconnect handlers. The message socket stays open for the next connect.
        svrSock.close();
        svrSock = null;
    }

    /**
     * Check to see whether the socket is connected
     *
     * @return true if the client was connected, false otherwise
     */
    public boolean isConnected() {

        if (svrSock == null) {
            return false;
        }
        // After disconnect svrSock is null, so this is false. Socket.isConnected stays true once a
        // connection was made, so a server closing its end shows up only when a command fails.
        return svrSock.isConnected();
    }

    /**
     * Check whether the socket is connected to a given address and port.
     *
     * @param address the address to check the socket against
     * @param port the port to check the socket against
     * @return true if the socket was connected, false otherwise
     */
    public boolean isConnectedAddr(InetAddress address, int port) {

        if (svrSock == null) {
            return false;
        }
        InetAddress currAddress = svrSock.getInetAddress();
        if (currAddress == null) {
            return false;
        }

        // Compares the remote address and the remote port only.
        return currAddress.equals(address) && svrSock.getPort() == port;
    }

    /**
     * Check whether the socket is connected to a given numeric address and
     * port.
     *
     * @param address the numeric address to check the socket against
     * @param port the port to check the socket against
     * @return true if the socket was connected, false otherwise
     * @throws java.net.UnknownHostException if the address does not exist
     */
    public boolean isConnectedAddr(long address, int port)
            throws UnknownHostException {

        return isConnectedAddr(InetAddress.getByAddress(Utils.addressLongToByteArray(address)), port);
    }

    /**
     * Check whether the socket is connected to a given text address and port.
     *
     * @param address the text address to validate
     * @param port the port to validate
     * @return true if the socket was connected
     * @throws java.net.UnknownHostException if the address does not exist
     */
    public boolean isConnectedAddr(String address, int port)
            throws UnknownHostException {

        return isConnectedAddr(Utils.addrToLong(address), port);
    }

    /**
     * Return the address of the server that this client is connected to.
     *
     * @return the address of the server you're connected to
     */
    public InetAddress getConnectedAddress() {

        if (svrSock == null) {
            return null;
        }
        return svrSock.getInetAddress();
    }

    /**
     * Return the port of the server that this client is connected to.
     *
     * @return the port of the server that this client is connected to
     */
    public int getConnectedPort() {

        if (svrSock == null) {
            return 0;
        }
        return svrSock.getPort();
    }

    /**
     * Get data from a particular address and port.
     *
     * @param address the numeric address to monitor
     * @param port the port to monitor
     * @throws java.io.IOException if there is a problem setting up a listener on
     * this address and port
     */
    public void addSocket(InetAddress address, int port)
            throws IOException {

        addSocket(Utils.formatAddr(address), port, null);
    }

    /**
     * Get data from a particular socket address and port.
     *
     * @param address the numeric address to monitor
     * @param port the port to monitor
     * @param ifAddr the address of the interface to bind to, or null to bind to
     * all
     * @throws java.io.IOException if there is a problem setting up a listener on
     * this address and port
     */
    public void addSocket(InetAddress address, int port, String ifAddr)
            throws IOException {

        addSocket(Utils.formatAddr(address), port, ifAddr);
    }

    /**
     * Get data from a particular address and port.
     *
     * @param address the numeric address to monitor
     * @param port the port to monitor
     * @throws java.io.IOException if there is a problem setting up a listener on
     * this address and port
     */
    public void addSocket(long address, int port)
            throws IOException {

        addSocket(Utils.formatAddr(address), port, null);
    }

    /**
     * Get data from a particular socket address and port.
     *
     * @param address the numeric address to monitor
     * @param port the port to monitor
     * @param ifAddr the address of the interface to bind to, or null to bind to
     * all
     * @throws java.io.IOException if there is a problem setting up a listener on
     * this address and port
     */
    public void addSocket(long address, int port, String ifAddr)
            throws IOException {

        addSocket(Utils.formatAddr(address), port, ifAddr);
    }

    /**
     * Get data from a particular socket address and port.
     *
     * @param address the numeric address to monitor
     * @param port the port to monitor
     * @throws java.io.IOException if there is a problem setting up a listener on
     * this address and port
     */
    public void addSocket(String address, int port)
            throws IOException {

        addSocket(address, port, null);
    }

    /**
     * Get data from a particular socket address and port.
     *
     * @param address the numeric address to monitor
     * @param port the port to monitor
     * @param ifAddr the address of the interface to bind to, or null to bind to
     * all
     * @throws java.io.IOException if there is a problem setting up a listener on
     * this address and port
     */
    public void addSocket(String address, int port, String ifAddr)
            throws IOException {

        final DatagramSocket sock = setupSocket(address, port, ifAddr);
        sockList.add(sock);

        Threadable socketCheck = new Threadable() {

            // DatagramPacket discards the bytes of any datagram longer than 2048.
            final byte[] sockBuf = new byte[2048];
            volatile boolean isStopRequested = false;

            @Override
            public void run() {

                DatagramPacket p = new DatagramPacket(sockBuf, sockBuf.length);
                while (!isStopRequested) {
                    try {
                        sock.receive(p);
                        packetDecoder.decodePacket(p);
                    } catch (SocketTimeoutException | InterruptedException e) {
                        // no packets received, no problem
                    } catch (IOException ex) {
                        // A close that was asked for wakes the receive with a SocketException,
                        // which ends the loop quietly.
                        if (!isStopRequested) {
                            Logger.getLogger(RemoteServer.class.getName()).
                                    log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }

            @Override
            public void close() {

                isStopRequested = true;
            }
        };
        Thread socketThread = new Thread(socketCheck);
        socketThread.start();
        // The key is the address text as given plus the port, so removeSocket must use the same
        // text form to match.
        socketThreads.put(new AddressPort(address, port), socketCheck);
    }

    /**
     * Stop listening on a given address and port.
     *
     * @param address address to stop listening on
     * @param port port to stop listening on
     */
    public void removeSocket(InetAddress address, int port) {

        removeSocket(Utils.formatAddr(address), port);
    }

    /**
     * Stop listening on the given address and port.
     *
     * @param address address to stop listening on (as a number)
     * @param port port to stop listening on
     */
    public void removeSocket(long address, int port) {

        removeSocket(Utils.formatAddr(address), port);
    }

    /**
     * Stop listening on the given address and port.
     *
     * @param address address to stop listening on (as text)
     * @param port port to stop listening on
     */
    public void removeSocket(String address, int port) {

        AddressPort key = new AddressPort(address, port);
        if (socketThreads.containsKey(key)) {
            Threadable sockThread = socketThreads.get(key);
            // Only the receive loop is stopped; the socket stays in sockList and is closed by
            // close(). An unknown address and port pair is ignored.
            sockThread.close();
            socketThreads.remove(key);
        }
    }

    /**
     * Set a remote parameter on a particular object.
     *
     * @param objectName the name of the object to set the parameter on
     * @param parameterName the name of the parameter to set
     * @param parameterValue the value to set the parameter to
     *
     * @return true if the command succeeded
     */
    public boolean setRemoteParameter(String objectName,
            String parameterName, String parameterValue) {

        String command = String.format("%s %s %s %s", SET_COMMAND,
                objectName, parameterName, parameterValue);

        if (supportsCmd) {
            // With length prefixes the count is the command length plus one, so "set a b c" (9
            // chars) is sent as "10 set a b c".
            command = Integer.toString(command.length() + 1) + " " + command;
        }
        try {
            String reply = sendCommand(command);
            // Any ok reply counts as success, even "ok()", which yields an empty string.
            return reply != null;
        } catch (IOException ex) {
            // Any IOException, including a reply timeout, is reported to every disconnect handler.
            // The socket itself is left as it is.
            LinkedList<DisconnectHandler> tmpDisconnectHandlerList = null;
            synchronized (disconnectHandlerList) {
                tmpDisconnectHandlerList = new LinkedList<>(disconnectHandlerList);
            }
            for (DisconnectHandler d : tmpDisconnectHandlerList) {
                d.disconnectFn();
            }
            return false;
        }
    }

    /**
     * Set a remote parameter on a particular object.
     *
     * @param objectName the name of the object to set the parameter on
     * @param parameterName the name of the parameter to set
     * @param parameterValue the value to set the parameter to
     *
     * @return true if the command succeeded
     */
    public boolean setRemoteParameter(String objectName, String parameterName,
            boolean parameterValue) {

        // true is sent as "1" and false as "0".
        return setRemoteParameter(objectName, parameterName,
                String.format(Locale.ROOT, "%d", (parameterValue ? 1 : 0)));
    }

    /**
     * Set a remote parameter on a particular object.
     *
     * @param objectName the name of the object to set the parameter on
     * @param parameterName the name of the parameter to set
     * @param parameterValue the value to set the parameter to
     *
     * @return true if the command succeeded
     */
    public boolean setRemoteParameter(String objectName, String parameterName,
            long parameterValue) {

        return setRemoteParameter(objectName, parameterName,
                String.format(Locale.ROOT, "%d", parameterValue));
    }

    /**
     * Set a remote parameter on a particular object.
     *
     * @param objectName the name of the object to set the parameter on
     * @param parameterName the name of the parameter to set
     * @param parameterValue the value to set the parameter to
     *
     * @return true if the command succeeded
     */
    public boolean setRemoteParameter(String objectName, String parameterName,
            int parameterValue) {

        return setRemoteParameter(objectName, parameterName,
                String.format(Locale.ROOT, "%d", parameterValue));
    }

    /**
     * Set a remote parameter on a particular object.
     *
     * @param objectName the name of the object to set the parameter on
     * @param parameterName the name of the parameter to set
     * @param parameterValue the value to set the parameter to
     *
     * @return true if the command succeeded
     */
    public boolean setRemoteParameter(String objectName, String parameterName,
            float parameterValue) {

        // The value is rounded to three decimals, so 1.23456f is sent as "1.235".
        return setRemoteParameter(objectName, parameterName,
                String.format(Locale.ROOT, "%.3f", parameterValue));
    }

    /**
     * Set a remote parameter on a particular object.
     *
     * @param objectName the name of the object to set the parameter on
     * @param parameterName the name of the parameter to set
     * @param parameterValue the value to set the parameter to
     *
     * @return true if the command succeeded
     */
    public boolean setRemoteParameter(String objectName, String parameterName,
            double parameterValue) {
        return setRemoteParameter(objectName, parameterName,
                String.format(Locale.ROOT, "%.3f", parameterValue));
    }

    /**
     * Get a remote parameter from the server as a string.
     *
     * @param objectName the name of the channel
     * @param parameterName the name of the parameter
     * @return the requested string, or null if there was an error
     */
    public String getRemoteParameterAsString(String objectName, String parameterName) {

        String command = String.format("%s %s %s", GET_COMMAND,
                objectName, parameterName);

        if (supportsCmd) {
            // Same prefix rule as for set: "get a b" (7 chars) is sent as "8 get a b".
            command = Integer.toString(command.length() + 1) + " " + command;
        }

        String ret = null;
        try {
            ret = sendCommand(command);
        } catch (IOException ex) {
            // Same reporting as for set; the caller then gets null.
            LinkedList<DisconnectHandler> tmpDisconnectHandlerList = null;
            synchronized (disconnectHandlerList) {
                tmpDisconnectHandlerList = new LinkedList<>(disconnectHandlerList);
            }
            for (DisconnectHandler d : tmpDisconnectHandlerList) {
                d.disconnectFn();
            }
            // ret not updated
        }
        return ret;
    }

    /**
     * Get a remote parameter from the server as a boolean.
     *
     * @param objectName the name of the channel
     * @param parameterName the name of the parameter
     * @return the requested value, or false if the parameter was not found or
     * could not be parsed
     */
    public boolean getRemoteParameterAsBoolean(String objectName, String parameterName) {

        String res = getRemoteParameterAsString(objectName, parameterName);
        boolean val = false;
        if (res == null) {
            return val;
        }
        try {
            // Any nonzero integer is true; non-numeric text such as "true" gives false.
            val = Integer.parseInt(res) != 0;
        } catch (NumberFormatException e) {
        }
        return val;
    }

    /**
     * Get a remote parameter from the server as a long int.
     *
     * @param objectName the name of the channel
     * @param parameterName the name of the parameter
     * @return the requested value, or 0 if the parameter was not found or could
     * not be parsed
     */
    public long getRemoteParameterAsLong(String objectName, String parameterName) {

        String res = getRemoteParameterAsString(objectName, parameterName);
        long val = 0;
        if (res == null) {
            return val;
        }
        try {
            // "0x" or "0X" is parsed as hex, so "0x1F" gives 31. A failed parse gives 0, which
            // looks the same as a real 0.
            if (res.startsWith("0x") || res.startsWith("0X")) {
                res = res.substring(2);
                val = Long.parseLong(res, 16);
            } else {
                val = Long.parseLong(res);
            }
        } catch (NumberFormatException e) {
        }
        return val;
    }

    /**
     * Get a remote parameter from the server as a 32-bit integer.
     *
     * @param objectName the name of the channel
     * @param parameterName the name of the parameter
     * @return the requested value, or 0 if the parameter was not found or could
     * not be parsed
     */
    public int getRemoteParameterAsInt(String objectName, String parameterName) {

        String res = getRemoteParameterAsString(objectName, parameterName);
        int val = 0;
        if (res == null) {
            return val;
        }
        try {
            val = Integer.parseInt(res);
        } catch (NumberFormatException e) {
        }
        return val;
    }

    /**
     * Get a remote parameter from the server as a float.
     *
     * @param objectName the name of the channel
     * @param parameterName the name of the parameter
     * @return the requested value, or 0.0 if the parameter was not found or
     * could not be parsed
     */
    public float getRemoteParameterAsFloat(String objectName, String parameterName) {

        String res = getRemoteParameterAsString(objectName, parameterName);
        float val = 0.0f;
        if (res == null) {
            return val;
        }
        try {
            val = Float.parseFloat(res);
        } catch (NumberFormatException e) {
        }
        return val;
    }

    /**
     * Get a remote parameter from the server as a double.
     *
     * @param objectName the name of the channel
     * @param parameterName the name of the parameter
     * @return the requested value, or 0.0 if the parameter was not found or
     * could not be parsed
     */
    public double getRemoteParameterAsDouble(String objectName, String parameterName) {

        String res = getRemoteParameterAsString(objectName, parameterName);
        double val = 0.0;
        if (res == null) {
            return val;
        }
        try {
            val = Double.parseDouble(res);
        } catch (NumberFormatException e) {
        }
        return val;
    }

    /**
     * Install a handler for server messages with the given prefix. Handlers
     * with a prefix are checked before handlers without one.
     *
     * @param msgHandler the handler for the messages
     * @param prefix the prefix of the messages that the handler is registered
     * against
     */
    public void installHandlerMessages(RemoteServer.MessageHandler msgHandler,
            String prefix) {

        MsgHandlerItem item = new MsgHandlerItem();
        item.handler = msgHandler;
        item.prefix = prefix;

        synchronized (msgHandlerList) {
            if (prefix != null) {
                // Prefixed handlers go to the front so they are tried before catch-all handlers,
                // and a later prefixed handler is tried before an earlier one. Unprefixed handlers
                // keep their install order.
                msgHandlerList.addFirst(item);
            } else {
                msgHandlerList.addLast(item);
            }
        }
    }

    /**
     * Register a handler for heartbeats received from servers.
     *
     * @param hbHandler the HeartbeatHandler object to install
     */
    public void installHandlerHeartbeats(RemoteServer.HeartbeatHandler hbHandler) {

        synchronized (hbHandlerList) {
            hbHandlerList.add(hbHandler);
        }
    }

    /**
     * Register a plot handler with this object.
     *
     * @param plotHandler the plotHandler to register for plot callbacks
     */
    public void installHandlerPlots(RemoteServer.PlotHandler plotHandler) {

        synchronized (plotHandlerList) {
            plotHandlerList.add(plotHandler);
        }
    }

    /**
     * Register a tracks handler with this object.
     *
     * @param trackHandler the TrackHandler to register for track callbacks
     */
    public void installHandlerTracks(RemoteServer.TrackHandler trackHandler) {

        synchronized (trackHandlerList) {
            trackHandlerList.add(trackHandler);
        }
    }

    /**
     * Register a tracker status handler with this object.
     *
     * @param trackerStatusHandler the TrackerStatusHandler to register for
     * trackerStatus callbacks
     */
    public void installHandlerTrackerStatus(RemoteServer.TrackerStatusHandler trackerStatusHandler) {

        synchronized (trackerStatusHandlerList) {
            trackerStatusHandlerList.add(trackerStatusHandler);
        }
    }

    /**
     * Register an alerts handler.
     *
     * @param alertHandler the AlertHandler to register for messages from the
     * server
     */
    public void installHandlerAlerts(RemoteServer.AlertHandler alertHandler) {

        synchronized (alertHandlerList) {
            alertHandlerList.add(alertHandler);
        }
    }

    /**
     * Register an AVInfo messages handler.
     *
     * @param avInfoHandler the AVInfoHandler to register with this object
     */
    public void installHandlerAVInfo(RemoteServer.AVInfoHandler avInfoHandler) {

        synchronized (avInfoHandlerList) {
            avInfoHandlerList.add(avInfoHandler);
        }
    }

    /**
     * Register a disconnect handler (e.g. to alert a GUI).
     *
     * @param disconnectHandler the DisconnectHandler object to register with
     * this object
     */
    public void installHandlerDisconnect(
            RemoteServer.DisconnectHandler disconnectHandler) {

        synchronized (disconnectHandlerList) {
            disconnectHandlerList.add(disconnectHandler);
        }
    }

    /**
     * Close and finish off cleanly, stopping all threads.
     *
     * @throws java.io.IOException problem closing socket
     */
    public synchronized void close() throws IOException {
        // close() does not clear handlers or svrSock; disconnect and reset do their own cleanup.
        packetDecoder.close();
        if (svrSock != null) {
            svrSock.close();
        }
        if (sockMsgs != null) {
            sockMsgs.close();
        }
        // Sockets are closed first, which wakes any blocked receive. Each loop then ends on its
        // next timeout or exception.
        for (Threadable r : threadableList) {
            r.close();
        }
        for (Threadable r : socketThreads.values()) {
            r.close();
        }
        for (DatagramSocket sock : sockList) {
            if (sock != null) {
                sock.close();
            }
        }
    }

    /**
     * Disconnect from the server, then clear handlers and stop any added
     * socket listeners.
     * 
     * @throws java.io.IOException on error disconnecting
     */
    public void reset() throws IOException {

        // Clears the handler lists below. The message socket and its thread are kept for a later
        // connect.
        disconnect();

        synchronized (msgHandlerList) {
            msgHandlerList.clear();
        }
        synchronized (hbHandlerList) {
            hbHandlerList.clear();
        }
        synchronized (avInfoHandlerList) {
            avInfoHandlerList.clear();
        }
        synchronized (plotHandlerList) {
            plotHandlerList.clear();
        }
        synchronized (trackHandlerList) {
            trackHandlerList.clear();
        }
        synchronized (trackerStatusHandlerList) {
            trackerStatusHandlerList.clear();
        }
        synchronized (alertHandlerList) {
            alertHandlerList.clear();
        }
        synchronized (disconnectHandlerList) {
            disconnectHandlerList.clear();
        }

        // Added-socket loops stop within the 200 ms timeout, and their sockets stay open until
        // close(). The message and heartbeat threads keep running.
        for (Threadable r : socketThreads.values()) {
            r.close();
        }
        socketThreads.clear();
    }

    private void handleMsg(byte[] payload, int length, InetAddress from) {

        if (from == null) {
            return;
        }
        if (svrSock == null) {
            return;
        }
        // Only datagrams from the connected server's address are handled, and the source port is
        // not checked. While disconnected, nothing is handled.
        if (!from.equals(svrSock.getInetAddress())) {
            return;
        }

        String msg = new String(payload, 0, length);
        // make a list of all handlers
        LinkedList<MsgHandlerItem> tmpMsgHandlerList = null;
        synchronized (msgHandlerList) {
            tmpMsgHandlerList = new LinkedList<>(msgHandlerList);
        }
        // Only the first matching handler sees a message, and prefixed handlers sit at the front.
        // A matching item whose handler is null still consumes the message.
        for (MsgHandlerItem i : tmpMsgHandlerList) {
            if ((i.prefix != null) && (!msg.startsWith(i.prefix))) {
                continue;
            }

            if (i.handler != null) {
                String val = null;
                // val is the text after the first ": " with NUL characters removed, or null when
                // there is no ": ". For example, "x: 5\0" gives val "5".
                int pos = msg.indexOf(": ");

                if (pos != -1) {
                    val = msg.substring(pos + 2);
                }
                if (val != null) {
                    val = val.replace("\0", "");
                }
                i.handler.messageFn(msg, val);
            }
            break;
        }
    }

    private DatagramSocket setupSocket(String address, int port, String ifAddr)
            throws IOException {
        if (port == 0) {
            port = DefaultPorts.HEARTBEAT;
        }

        if (address == null) {
            address = String.format(Locale.ROOT, "239.192.%d.%d", (port / 100) & 255,
                    (port % 100) & 255);
        }

        InetAddress netAddr = InetAddress.getByName(address);
        InetSocketAddress sockAddr = new InetSocketAddress(netAddr, port);

        DatagramSocket sock = null;
        if (netAddr.isMulticastAddress()) {
            MulticastSocket multiSock = new MulticastSocket(port);
            sock = multiSock;
            if (ifAddr == null) {
                // With no interface given, the group is joined on every interface. An interface
                // that refuses the join is skipped, so one failure does not stop the rest.
                Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
                while (netInterfaces.hasMoreElements()) {
                    NetworkInterface n = netInterfaces.nextElement();
                    try {
                        multiSock.joinGroup(sockAddr, n);
                    } catch (SocketException e) {
                    }
                }
            } else {
                // Joins the group only on the interface that owns ifAddr.
                multiSock.joinGroup(sockAddr, NetworkInterface.
                        getByInetAddress(InetAddress.getByName(ifAddr)));
            }
        } else {
            // A non-multicast address is bound locally to that address and port.
            sock = new DatagramSocket(sockAddr);
        }
        // The 200 ms timeout makes receive return regularly so the receive loops can check their
        // stop flags; a stop takes effect within about that time.
        sock.setSoTimeout(200);
        // This is only a request; the operating system may grant a smaller buffer.
        sock.setReceiveBufferSize(4000000);
        sock.setReuseAddress(true);
        return sock;
    }

    void setupMessageSocket() throws IOException {
        if (sockMsgs == null) {
            // Port 0 lets the operating system pick a free port, which is then reported to the
            // server in the handshake.
            sockMsgs = new DatagramSocket(0);
            sockMsgsPort = sockMsgs.getLocalPort();
        }
    }

    /**
     * Synchronized so that one caller cannot read the reply to another caller's command; close()
     * shares this lock and waits for a command in flight. Returns the text between "ok(" and the
     * last ')', or null when not connected, on "er(", on any other reply, or when the stream ends.
     * Each read blocks for at most 1500 ms and then throws SocketTimeoutException, which callers
     * handle as an IOException.
     */
    private synchronized String sendCommand(String command) throws IOException {

        if (svrSock == null) {
            return null;
        }
        outputStream.write(command.getBytes());

        // now wait for a response
        byte[] recvBuf = new byte[1024];
        int bytesRead = 0;
        String response = "";
        // Replies are read until one whole reply is held, and a reply that starts with a digit
        // carries a length prefix. For example, "5 ok(1)" gives the digits "5"; its length of 7 is
        // at least 1 + 5, so the digits and one separator are dropped, leaving "ok(1)". A chunk
        // made only of digits waits for more data.
        while ((bytesRead = inputStream.read(recvBuf)) > 0) {
            response += new String(recvBuf, 0, bytesRead);
            char firstChar = response.charAt(0);
            if (('0' <= firstChar) && (firstChar <= '9')) {
                // detected response length
                String msgLenStr = "";
                for (int i = 0; i < response.length(); i++) {
                    char ch = response.charAt(i);
                    if (('0' <= ch) && (ch <= '9')) {
                        msgLenStr += ch;
                    } else {
                        break;
                    }
                }
                if (msgLenStr.length() == response.length()) {
                    // not got enough yet
                    continue;
                }

                int msgLen = Integer.parseInt(msgLenStr);
                if (response.length() < (msgLenStr.length() + msgLen)) {
                    continue;
                }

                response = response.substring(msgLenStr.length() + 1);
            }
            if (response.startsWith("ok(")) {
                int endBrk = response.lastIndexOf(')');
                if (endBrk > 0) {
                    return response.substring(3, endBrk);
                } else {
                    return null;
                }
            } else if (response.startsWith("er(")) {
                return null;
            } else {
                return null;
            }

        }
        return null;
    }

    public interface HeartbeatHandler {

        public void heartbeatFn(InetAddress address, int port, Heartbeat hb);
    }

    public interface PlotHandler {

        public void plotFn(Date time, InetAddress address, int port, Plot plot);
    }

    public interface TrackHandler {

        public void trackFn(Date time, InetAddress address, int port, Minimal min, Normal norm, Extended ext);
    }

    public interface AVInfoHandler {

        public void infoFn(Date time, InetAddress address, int port, AVInfo avInfo);
    }

    public interface TrackerStatusHandler {

        public void trackerStatusFn(Date time, InetAddress address, int port, TrackerStatus trackerStatus);
    }

    public interface AlertHandler {

        /**
         * Objects implementing this interface can be installed as a handler for
         * alert messages. An alert message is received from the server and can
         * be handled once a callback has been installed. This interface should
         * be implemented by the callback that needs to display these alert
         * messages.
         */
        public void alertFn(Date time, InetAddress address, int port, int type, Alert msg);
    }

    public interface DisconnectHandler {

        /**
         * Objects implementing this interface can be installed to allow GUI
         * applications to be notified when the server disconnects.
         */
        public void disconnectFn();
    }

    public interface MessageHandler {

        // user callback used to handle messages received from servers
        public void messageFn(String command, String val);
    }
}
