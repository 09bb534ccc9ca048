package spx.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import spx.sc.net.DefaultAddresses;
import spx.sc.net.DefaultPorts;
import spx.utils.Threadable;

public class PacketDecoder implements Threadable {

  public static final int SPX_PACKET_MAGIC_A = 0x4341;
  public static final int SPX_PACKET_MAGIC_B = 0x4342;
  private static final int MTU = 1500;
  private DatagramSocket socket;
  private InetAddress inetAddress;
  private int port = DefaultPorts.HEARTBEAT;
  private boolean isConnected = false;
  private byte[] buffer = new byte[MTU];
  private DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

  public interface DecodeFn {

    void decode(int packetType, InetAddress address, int port,
            Date time, byte[] payload, int numBytes);
  }
  private Map<Integer, DecodeFn> decoderFnMap =
          Collections.synchronizedMap(new TreeMap<Integer, DecodeFn>());
  private DecodeFn defaultDecoderFn = null;

  private volatile boolean isStopRequested = false; // set upon call to close

  private class Packet {

    public int type;
    public Date time;
    public byte[] payload;
    public InetAddress address;
    public int port;

    public Packet(int type, Date time, byte[] payload,
            InetAddress address, int port) {
      this.type = type;
      this.time = time;
      this.payload = payload;
      this.address = address;
      this.port = port;
    }
  }

  private BlockingDeque<Packet> packetList =
          new LinkedBlockingDeque<Packet>();

  private Timer processTimer = new Timer("PacketDecoderProcess");

  public PacketDecoder() throws UnknownHostException {
    inetAddress = InetAddress.getByName(DefaultAddresses.HEARTBEAT);
    processTimer.schedule(new ProcessTask(), 0, 10);
  }

  /**
   * @param address string for multicast address
   * @param port to listen on
   * @throws UnknownHostException
   */
  public void setAddress(String address, int port) throws UnknownHostException {
    setAddress(InetAddress.getByName(address), port);
  }

  /** Sets IP address to listen on and connects to it
   *
   * @param address InetAddress instance indicating address to bind and connect
   * @param port as an integer
   */
  public synchronized void setAddress(InetAddress address, int port) {
    if (isConnected) {
      socket.close();
    }
    isConnected = false;
    inetAddress = address;
    this.port = port;
    connect();
  }

  public InetAddress getAddress() {
    return inetAddress;
  }

  public int getPort() {
    return port;
  }

  /** Method for installing a handler for a packet type
   *
   * @param fn An object that implements DecodeFn containing the handler
   * @param packetType The packet type to install the handler for. Passing 0 for
   * this parameter installs a fallback handler instead.
   */
  public void installHandler(DecodeFn fn, int packetType) {
    if (packetType == 0) {
      defaultDecoderFn = fn;
    } else {
      decoderFnMap.put(packetType, fn);
    }
  }

  public void run() {
    while (!isStopRequested) {
      try {
        pollSocket();
      } catch (InterruptedException ex) {
        return;
      }
    }
  }

  public void stop() {
    close();
  }

  /** Shuts down and cleans up the connection
   *
   */
  public void close() {
    isStopRequested = true;
    processTimer.cancel();
    if (socket != null) {
      socket.close();
    }
  }

  /** Reads from the opened socket and decodes the packet
   * 
   * @throws InterruptedException allows the thread to be interrupted
   */
  public void pollSocket() throws InterruptedException {
    // Checked and connected under the same lock as setAddress, so a reconnect here cannot
    // overwrite the socket of an address that setAddress has just set.
    synchronized (this) {
      if (!isConnected) {
        if (!connect()) {
          return;
        }
      }
    }

    try {
      socket.receive(packet);
    } catch (SocketTimeoutException ste) {
      return;
    } catch (IOException ioe) {
      return;
    }
    decodePacket(packet);
  }

  /** Does the actual packet decoding, parsing the various SPX packet headers
   *
   * @param packet The data to interpret
   * @throws InterruptedException Allows the thread to be interrupted
   */
  public void decodePacket(DatagramPacket packet) throws InterruptedException {
    ByteBuffer byteBuf = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());

    while (byteBuf.hasRemaining()) {
      int magic;
      int packetType;
      int payloadSize;
      Date time = null;

      // Determine packet type
      if (byteBuf.remaining() < 4) { // Too short for any header
        return;
      }
      magic = byteBuf.getShort() & 0xffff;
      if (magic == SPX_PACKET_MAGIC_A) {
        packetType = byteBuf.get() & 0xff;
        payloadSize = byteBuf.get() & 0xff;
      } else if (magic == SPX_PACKET_MAGIC_B) {
        if (byteBuf.remaining() < 14) { // Too short for the rest of the header
          return;
        }
        packetType = byteBuf.getShort() & 0xffff;
        payloadSize = (int) (byteBuf.getInt() & 0xffffffffL) - 16;
        long secs = byteBuf.getInt() & 0xffffffffL;
        long usecs = byteBuf.getInt() & 0xffffffffL;
        time = new Date(secs * 1000L + usecs / 1000L);
      } else { // Invalid magic number
        return;
      }

      if (payloadSize < 0 || byteBuf.remaining() < payloadSize) {
        // Invalid packet. Size in packet is below the header's or points past end of packet
        return;
      }

      // Construct the packet and queue it to be processed later
      byte[] payloadBuf = new byte[payloadSize];
      byteBuf.get(payloadBuf, 0, payloadSize);
      packetList.putLast(new Packet(packetType, time, payloadBuf,
              packet.getAddress(), packet.getPort()));
    }
  }

  private boolean connect() {
    try {
      if (inetAddress.isMulticastAddress()) {
        socket = new MulticastSocket(port);
        InetSocketAddress sockAddr = new InetSocketAddress(inetAddress, port);
        Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
        while (netInterfaces.hasMoreElements()) {
          NetworkInterface n = netInterfaces.nextElement();
          try {
            ((MulticastSocket) socket).joinGroup(sockAddr, n);
          } catch (SocketException se) {
            // One of the interfaces doesn't want to join the group
          }
        }
      } else {
        socket = new DatagramSocket(port, inetAddress);
      }
      socket.setSoTimeout(100);
      socket.setReceiveBufferSize(4000000);
      socket.setReuseAddress(true);
      isConnected = true;
    } catch (IOException ioe) {
      isConnected = false;
    }
    return isConnected;
  }

  private class ProcessTask extends TimerTask {
    public void run() {
      while (!processPacket());
    }
  }

  private boolean processPacket() {
    if (!packetList.isEmpty()) {
      try {
        Packet pkt = packetList.takeFirst();

        if (decoderFnMap.containsKey(pkt.type)) {
          DecodeFn fn = decoderFnMap.get(pkt.type);
          if (fn != null) {  // Double-check that it still exists
            fn.decode(pkt.type, pkt.address, pkt.port, pkt.time, pkt.payload,
                    pkt.payload.length);
          }
        } else if (defaultDecoderFn != null) {
          defaultDecoderFn.decode(pkt.type, pkt.address, pkt.port, pkt.time,
                  pkt.payload, pkt.payload.length);
        }
      } catch (InterruptedException ex) {
        return false;
      }
    }
    return packetList.isEmpty();
  }
}
