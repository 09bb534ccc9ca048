/*
 * A plain holder of one image stream's announced settings. ImgRecvStream reads its address, port
 * and version.
 */
package spx.net;

import java.net.InetAddress;
import java.util.Date;

public class ImgSendStreamInfo {

  public int version;
  public int id;
  public InetAddress address;
  public int port;
  public InetAddress previewAddress;
  public int previewPort;
  public long flags;
  public int width;
  public int height;
  public float viewX, viewY, viewW, viewH;
  public float rangeEnd;
  public String name;
  public Date lastSeen;
}
