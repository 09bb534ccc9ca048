/*
 * Receives image-stream packets through a PacketDecoder, reassembles chunked and possibly
 * compressed image regions into a frame buffer of 4 bytes per pixel, and tracks named metadata
 * values. The constructor installs one handler for image chunks and one for metadata, starts a
 * thread running the decoder's socket loop, and schedules a purge timer. Chunk payloads collect in
 * compressedBuf until the sequence's chunk count is reached. decompressImage then fills regionBuf
 * and copies it row by row into imageBuf before calling the image callback. Metadata handling and
 * the purge run on different timer threads, which is why the metadata map is concurrent.
 */
package spx.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import spx.packets.TypeB;

public class ImgRecvStream {  
  /**
   * Passed as the flags argument of imageChange; version 1 streams always report FLAGS_RAW, while
   * other versions pass the header's format byte through unchanged.
   */
  public static final int FLAGS_RAW = 1;
  public static final int FLAGS_PROCESSED = 2;

  /**
   * Values of the header's compression byte; decompressImage drops the image for any other value.
   */
  private static final int COMPRESSION_NONE = 0;
  private static final int COMPRESSION_RLE = 1;
  private static final int COMPRESSION_ZLIB = 2;

  /**
   * The header adds up to 104 bytes: 16 of ids and reserved words, 4 single bytes, 12 of offset
   * and sizes, 4 of sequence and azimuth, 24 of further ints, 12 of dimensions and region, and 32
   * of floats and reserved words.
   */
  private static final int PACKET_IMAGE_CHUNK_HEADER_SIZE = 104;

  /**
   * x, y, w and h are the region in pixels; incomplete is true when a sequence was abandoned
   * before all its chunks arrived.
   */
  public interface ImageFn {
    void imageChange(InetAddress address, int port, int flags,
            int x, int y, int w, int h, boolean incomplete);
  }

  public interface MetadataFn {
    public static enum Type { 
      NEW, EXPIRED, CHANGE
    };
    public void metadataChange(Type newState, String name, String oldValue,
            String newValue);
  }

  private PacketDecoder imageDecoder;
  private ImageFn imageFn = null;
  private MetadataFn metadataFn = null;

  // Image characteristics
  private int width = 0;
  private int height = 0;
  /**
   * Row-major, width*height*4 bytes, replaced by a new zeroed array whenever a header carries
   * different dimensions.
   */
  private byte[] imageBuf = new byte[0];

  // Reassembly state for multi-part images
  private byte[] compressedBuf = new byte[0];
  /**
   * regionBuf holds one decompressed region of w*h*4 bytes; like compressedBuf it only ever grows.
   */
  private byte[] regionBuf = new byte[0];
  private int reassemblyChunksSoFar = 0;
  private int reassemblySequence = 0;
  private int reassemblyChunksTotal = 0;

  /**
   * lastSeen is refreshed on every receipt of the name, and the purge measures expiry against it.
   */
  private class MetadataInfo {
    public String value = null;
    public Date lastSeen = new Date();
    public MetadataInfo(String value) {
      this.value = value;
    }
  }
  private Map<String, MetadataInfo> metadata = new ConcurrentHashMap<String, MetadataInfo>();
  /**
   * Entries unseen for more than 3000 ms expire; the timer fires every 100 ms, but a scan happens
   * at most once per 1000 ms.
   */
  private static final long expiredMsec = 3000;
  private Date lastPurgeTime = new Date();
  private static final long purgeMsec = 1000;
  private Timer timer = new Timer("ImgRecvStreamTimer");
  
  private Thread imageThread = null;

  /**
   * Constructor
   * @throws UnknownHostException 
   */
  public ImgRecvStream(final ImgSendStreamInfo streamInfo) throws
          UnknownHostException {
    imageDecoder = new PacketDecoder();
    imageDecoder.setAddress(streamInfo.address, streamInfo.port);
    imageDecoder.installHandler(new PacketDecoder.DecodeFn() {
      public void decode(int packetType, InetAddress address, int port,
              Date time, byte[] payload, int numBytes) {
        // Shorter payloads cannot hold the fixed header.
        if (numBytes < PACKET_IMAGE_CHUNK_HEADER_SIZE) {
          return;
        }
        ByteBuffer byteBuf = ByteBuffer.wrap(payload);
        // ByteBuffer reads big-endian by default; masking turns each field into its unsigned
        // value.
        int managerID = byteBuf.getShort() & 0xffff;
        int streamID = byteBuf.getShort() & 0xffff;
        long reserved2 = byteBuf.getInt() & 0xffffffffL;
        long reserved3 = byteBuf.getInt() & 0xffffffffL;
        long reserved4 = byteBuf.getInt() & 0xffffffffL;
        int compression = byteBuf.get() & 0xff;
        int bitDepth = byteBuf.get() & 0xff;
        int format = byteBuf.get() & 0xff;
        int reserved5 = byteBuf.get() & 0xff;
        int packetOffset = (int)(byteBuf.getInt() & 0xffffffffL);
        int packetBytes = (int)(byteBuf.getInt() & 0xffffffffL);
        int totalBytes = (int)(byteBuf.getInt() & 0xffffffffL);
        int sequenceNum = byteBuf.getShort() & 0xffff;
        int azimuthNum = byteBuf.getShort() & 0xffff;
        long reserved10 = byteBuf.getInt() & 0xffffffffL;
        long reserved11 = byteBuf.getInt() & 0xffffffffL;
        int chunkNum = (int)(byteBuf.getInt() & 0xffffffffL);
        int chunkTotal = (int)(byteBuf.getInt() & 0xffffffffL);
        long reserved14 = byteBuf.getInt() & 0xffffffffL;
        long reserved15 = byteBuf.getInt() & 0xffffffffL;
        int nwidth = byteBuf.getShort() & 0xffff;
        int nheight = byteBuf.getShort() & 0xffff;
        int x = byteBuf.getShort() & 0xffff;
        int y = byteBuf.getShort() & 0xffff;
        int w = byteBuf.getShort() & 0xffff;
        int h = byteBuf.getShort() & 0xffff;
        float viewW = byteBuf.getFloat();
        float viewH = byteBuf.getFloat();
        float viewX = byteBuf.getFloat();
        float viewY = byteBuf.getFloat();
        float rangeEnd = byteBuf.getFloat();
        long reserved24 = byteBuf.getInt() & 0xffffffffL;
        long reserved25 = byteBuf.getInt() & 0xffffffffL;
        long reserved26 = byteBuf.getInt() & 0xffffffffL;

        // The payload must be exactly the header plus the chunk bytes it declares.
        if (numBytes != PACKET_IMAGE_CHUNK_HEADER_SIZE + packetBytes) {
          return;
        }
        // The chunk must fit inside the whole image; with totalBytes 1000 and packetOffset 900, a
        // packetBytes of 200 is rejected.
        if (packetOffset < 0 || packetBytes < 0 || totalBytes < 0 ||
                packetBytes > totalBytes - packetOffset) {
          return;
        }
        // Rejects frames whose byte count overflows an int; 65535*65535*4 is about 17 billion.
        if ((long)nwidth * nheight * 4 > Integer.MAX_VALUE) {
          return;
        }
        // The region must lie inside the frame.
        if (x + w > nwidth || y + h > nheight) {
          return;
        }

        if (width != nwidth || height != nheight) {
          width = nwidth;
          height = nheight;
          imageBuf = new byte[width * height * 4];
        }

        if (compressedBuf.length < totalBytes) {
          compressedBuf = new byte[totalBytes];
        }
        if (regionBuf.length < w * h * 4) {
          regionBuf = new byte[w * h * 4];
        }
        // Each chunk lands at its own offset, so chunks may arrive in any order within a sequence.
        byteBuf.get(compressedBuf, packetOffset, packetBytes);

        // A chunk from a new sequence arrives while another is partly collected; the old one is
        // reported incomplete and counting restarts with this chunk.
        if (reassemblyChunksSoFar > 0 &&
                reassemblySequence != sequenceNum) {
          // Sequence break
          reassemblyChunksSoFar = 0;
          reassemblyChunksTotal = 0;
          if (imageFn != null) {
            if (streamInfo.version == 1) {
              format = ImgRecvStream.FLAGS_RAW;
            }
            imageFn.imageChange(address, port, format,
                    x, y, w, h, true);
          }
        }
        // The first chunk of a sequence fixes how many chunks to expect.
        if (reassemblyChunksSoFar == 0) {
          reassemblySequence = sequenceNum;
          reassemblyChunksTotal = chunkTotal;
        }

        ++reassemblyChunksSoFar;
        // With chunkTotal 3, the third chunk counted triggers decompression; a chunkTotal of 0 or
        // 1 completes on the first chunk.
        if (reassemblyChunksSoFar >= reassemblyChunksTotal) {
          reassemblyChunksSoFar = 0;
          reassemblyChunksTotal = 0;
          if (streamInfo.version == 1) {
            format = ImgRecvStream.FLAGS_RAW;
          }
          decompressImage(address, port, compression, format,
                  totalBytes, x, y, w, h);
        }
      }

    }, TypeB.IMAGE_CHUNK);
    imageDecoder.installHandler(new PacketDecoder.DecodeFn() {
      public void decode(int packetType, InetAddress address, int port,
               Date time, byte[] payload, int numBytes) {
        // Layout: name length and value length as unsigned shorts, three reserved ints (16 bytes
        // in all), the name, one separator byte, then the value.
        if (numBytes < 16 || payload.length < numBytes) {
          return;
        }
        ByteBuffer byteBuf = ByteBuffer.wrap(payload, 0, numBytes);
        int nameLength = byteBuf.getShort() & 0xffff;
        int valueLength = byteBuf.getShort() & 0xffff;
        if (numBytes < 16 + nameLength + 1 + valueLength) {
          return;
        }
        long reserved2 = byteBuf.getInt() & 0xffffffffL;
        long reserved3 = byteBuf.getInt() & 0xffffffffL;
        long reserved4 = byteBuf.getInt() & 0xffffffffL;
        byte[] nameBytes = new byte[nameLength];
        byteBuf.get(nameBytes, 0, nameLength);
        byteBuf.get(); // Skip separator byte
        byte[] valueBytes = new byte[valueLength];
        byteBuf.get(valueBytes, 0, valueLength);
        // Bytes are decoded with the platform default charset.
        String name = new String(nameBytes);
        String value = new String(valueBytes);

        MetadataInfo info = metadata.get(name); // One lookup: the purge may remove it
        if (info != null) {
          // CHANGE fires only when the text differs; names starting with an underscore are stored
          // but never reported.
          if (info.value.compareTo(value) != 0) {
            if (metadataFn != null && !name.startsWith("_")) {
              metadataFn.metadataChange(MetadataFn.Type.CHANGE,
                      name, info.value, value);
            }
            info.value = value;
          }
            // Refreshed even when the value is unchanged, so a repeating value keeps its entry
            // from expiring.
            info.lastSeen = new Date();
        } else {
          metadata.put(name, new MetadataInfo(value));
          if (metadataFn != null && !name.startsWith("_")) {
            metadataFn.metadataChange(MetadataFn.Type.NEW,
                  name, null, value);
          }
        }
      }

    }, TypeB.METADATA);
    imageThread = new Thread(imageDecoder);
    imageThread.start();
    // Starts at once and repeats every 100 ms on this class's timer thread.
    timer.schedule(new purgeTask(), 0, 100);
  }

  public void setImageChangeCallback(ImageFn fn) {
    imageFn = fn;
  }

  public void setMetadataCallback(MetadataFn fn) {
    metadataFn = fn;
  }

  public void setAddress(InetAddress address, int port) {
    imageDecoder.setAddress(address, port);
  }

  /**
   * Returns the live array that the chunk handler writes on the decoder's processing thread; after
   * a size change a new array is used, so callers should fetch it again.
   */
  public byte[] getBuffer() {
    return imageBuf;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  private class purgeTask extends TimerTask {
    public void run() {
      purgeExpiredMetadata();
    }
  }

  /**
   * Cancelling the timer ends purging; stopping the decoder ends both its socket loop and its
   * processing timer.
   */
  public void close() {
    timer.cancel();
    imageDecoder.stop();
  }

  /**
   * Fills regionBuf from the first compressedBytes bytes of compressedBuf, then copies the region
   * into imageBuf at (x, y); any size mismatch drops the update without calling the callback.
   */
  private void decompressImage(InetAddress address, int port,
          int compression, int format, int compressedBytes,
          int x, int y, int w, int h) {
    int decompressedSize = 0;

    switch (compression) {
      case COMPRESSION_NONE:
        if (compressedBytes > regionBuf.length ||
                compressedBytes > compressedBuf.length) {
          return;
        }
        System.arraycopy(compressedBuf, 0, regionBuf, 0, compressedBytes);
        break;
      case COMPRESSION_RLE:
        decompressedSize = decompressRLE(regionBuf, compressedBuf, compressedBytes);
        // The decoded size must equal the region exactly, for example 1600 bytes for a 20x20
        // region.
        if (decompressedSize != w * h * 4) {
          return;
        }
        break;
      case COMPRESSION_ZLIB:
        Inflater decompressor = new Inflater();
        decompressor.setInput(compressedBuf, 0, compressedBytes);
        try {
          // Inflates a single call into regionBuf; end() releases the Inflater's native resources
          // on both paths.
          int size = decompressor.inflate(regionBuf);
          decompressor.end();
          if (size != w * h * 4) {
            return;
          }
        } catch (DataFormatException dfe) {
          decompressor.end();
          return;
        }
        break;
      default:
        return;
    }

    // Copy buffer to final image buffer
    int imageBufOffset = (y * width + x) * 4;
    for (int line = 0; line < h; ++line) {
      System.arraycopy(regionBuf, line * w * 4, imageBuf,
              line * width * 4 + imageBufOffset, w * 4);
    }
    if (imageFn != null) {
      imageFn.imageChange(address, port, format, x, y, w, h, false);
    }
  }  

  /**
   * Each control byte holds a count in its low 7 bits; if the high bit is set, one 4-byte pixel
   * follows and is repeated count times, otherwise count literal pixels follow. For example, 0x83
   * followed by one int writes 3 copies (12 bytes).
   */
  private int decompressRLE(byte[] dest, byte[] src, int srcSize) {
    ByteBuffer srcBuf = ByteBuffer.wrap(src);
    ByteBuffer destBuf = ByteBuffer.wrap(dest);
    int destSize = 0;

    while (srcBuf.position() < srcSize) {
      int repeat = srcBuf.get() & 0xff;
      // The declared run length is added before copying, so the result is the byte count the runs
      // declare, which the caller checks against w*h*4.
      destSize += (repeat & 0x7f) * 4;
      if ((repeat & 0x80) > 0) {
        // Needs a full 4-byte pixel to read.
        if (srcBuf.remaining() <= 3) {
          return destSize;
        }
        int val = srcBuf.getInt();
        for (int j = 0; j < (repeat & 0x7f); ++j) {
          if (destBuf.remaining() <= 3) {
            return destSize;
          }
          destBuf.putInt(val);
        }
      } else {
        for (int j = 0; j < (repeat & 0x7f); ++j) {
           if (srcBuf.remaining() <= 3 || destBuf.remaining() <= 3) {
            return destSize;
          }
          destBuf.putInt(srcBuf.getInt());
        }
      }
    }
    return destSize;
  }

  private void purgeExpiredMetadata() {
    Date now = new Date();
    Calendar nowCal = Calendar.getInstance();
    Calendar lastCal = Calendar.getInstance();
    nowCal.setTime(now);
    long nowMsec = nowCal.getTimeInMillis();
    lastCal.setTime(lastPurgeTime);
    long lastMsec = lastCal.getTimeInMillis();

    // Skips the scan until more than purgeMsec has passed since the last one.
    if (nowMsec - lastMsec > purgeMsec) {
      Iterator<Map.Entry<String, MetadataInfo>> it = metadata.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, MetadataInfo> metaPair = it.next();
        MetadataInfo info = metaPair.getValue();
        String name = metaPair.getKey();
        lastCal.setTime(info.lastSeen);
        lastMsec = lastCal.getTimeInMillis();
        if (nowMsec - lastMsec > expiredMsec) {
          if (metadataFn != null && !name.startsWith("_")) {
            metadataFn.metadataChange(MetadataFn.Type.EXPIRED,
                    name, info.value, null);
          }
          // The iterator of a ConcurrentHashMap removes the entry from the map itself.
          it.remove();
        }
      }
      lastPurgeTime = now;
    }
  }
}
