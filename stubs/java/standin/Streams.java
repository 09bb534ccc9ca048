/*
 * Stand-in part: the server's encoder and test streams. It makes each source's pictures, reports
 * their figures as BufSrc-N, sends each enabled stream's pictures as an image stream, announces
 * the encoder streams' image streams and reports each listed client's latency in AV info packets.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;

/**
 * Source N makes the pictures of encoder stream N's source type (StreamEnc-N.Source; a test
 * stream without an encoder stream of its number uses the test pattern): for a Test source the
 * pattern, size and frame rate of SrcTest-N, for any other type a plain grey picture, as the
 * stand-in captures nothing, of the size and rate the source's settings give (a capture device's
 * VideoOutput, the Screen area; else 640x480 at 25 a second). Its Format is the source's
 * OutputFormat where it has one (H264 for Condor and DVP, else RGB32); a compressed format is
 * delivered deflated and has no preview. Encoder stream N and test stream N both carry source N's
 * pictures (the program's source panel shows BufSrc-N in both tabs): an enabled encoder stream
 * sends a preview, at most 320 wide, to its preview address, an enabled test stream sends the same
 * to its own address and port.
 * Settings: --preview-addr (239.192.43.78), --preview-port (4380; encoder stream N uses it + N).
 */
final class Streams {

    private static final int RGB24 = 0, RGB32 = 1, YUY2 = 2, H264 = 5, PCM = 128;
    private static final int TEST_SRC = 7;
    private static final int PREVIEW_MAX_WIDTH = 320;
    /** Image bytes per datagram, so that headers and all fit the receiver's 1500 bytes. */
    private static final int CHUNK_BYTES = 1280;
    private static final int[] BARS = {0xffffffff, 0xffffff00, 0xff00ffff, 0xff00ff00,
                                       0xffff00ff, 0xffff0000, 0xff0000ff, 0xff000000};

    private final AvServer server;
    private final Source[] sources;
    private final Stream[] streams;
    private long lastReport = System.nanoTime();

    /** A source's current picture and what it made since the last report. */
    private static final class Source {
        final int num;
        final int[] squares = new int[32];
        int format, width, height;
        int[] picture = new int[0];
        long due = System.nanoTime(), frameNo, frames, bytes, dropped;
        float frameRate;
        long dataRate;
        byte[] preview;
        int previewWidth, previewHeight;

        Source(int num) {
            this.num = num;
            Random random = new Random(num);
            for (int i = 0; i < squares.length; i++) {
                squares[i] = random.nextInt(4096);
            }
        }
    }

    /** A stream and the figures of the pictures it carried since the last report. */
    private static final class Stream {
        final String obj;
        final Source source;
        long count, latencyNs, minNs = Long.MAX_VALUE, maxNs, encodeNs, netNs;
        int sequence;

        Stream(String obj, Source source) {
            this.obj = obj;
            this.source = source;
        }

        boolean isEncoder() {
            return obj.startsWith("StreamEnc");
        }
    }

    static void install(AvServer server) {
        Streams s = new Streams(server);
        server.onGet("BufSrc-\\d+\\.(Format|FrameRate|Size-Width|Size-Height|BitDepth|SampleRate|DataRate)", s::bufSrc);
        server.every(5, s::makePictures);
        server.every(1000, s::report);
    }

    private Streams(AvServer server) {
        this.server = server;
        int numEnc = server.getInt("Svr", "NumStreamEnc");
        int numTest = server.getInt("Svr", "NumStreamTest");
        sources = new Source[Math.max(numEnc, numTest)];
        streams = new Stream[numEnc + numTest];
        for (int n = 0; n < sources.length; n++) {
            sources[n] = new Source(n);
        }
        for (int n = 0; n < numEnc + numTest; n++) {
            streams[n] = n < numEnc ? new Stream("StreamEnc-" + n, sources[n])
                    : new Stream("StreamTest-" + (n - numEnc), sources[n - numEnc]);
        }
    }

    private synchronized String bufSrc(String obj, String param) {
        int n = AvServer.parseInt(obj.substring(obj.indexOf('-') + 1));
        if (n >= sources.length) {
            return null;
        }
        Source s = sources[n];
        boolean raw = s.format >= 0 && s.format < PCM && !isCompressed(s.format);
        switch (param) {
            case "Format": return Integer.toString(s.format);
            case "FrameRate": return String.format("%.3f", s.frameRate);
            case "Size-Width": return Integer.toString(s.width);
            case "Size-Height": return Integer.toString(s.height);
            case "BitDepth": return Integer.toString(raw ? bytesPerPixel(s.format) * 8 : 0);
            case "SampleRate": return "0";
            default: return Long.toString(s.dataRate);
        }
    }

    // ---- pictures --------------------------------------------------------------------------

    private synchronized void makePictures() {
        for (Source s : sources) {
            long now = System.nanoTime();
            if (now < s.due) {
                continue;
            }
            int type = s.num < server.getInt("Svr", "NumStreamEnc")
                    ? server.getInt("StreamEnc-" + s.num, "Source") : TEST_SRC;
            String[] shape = shape(type, s.num);
            float rate = parseFloat(shape[2]);
            int width = AvServer.parseInt(shape[0]);
            int height = AvServer.parseInt(shape[1]);
            s.format = format(type, s.num);
            if (type == 0 || rate <= 0 || width <= 0 || height <= 0 || s.format >= PCM) {
                s.width = s.height = 0;
                s.due = now + 100_000_000L;
                continue;
            }
            long period = (long) (1e9 / rate);
            s.due += period;
            if (s.due <= now) {
                // Pictures whose time passed while this one was late are not made.
                s.dropped += (now - s.due) / period + 1;
                s.due = now + period;
            }
            if (s.picture.length != width * height) {
                s.picture = new int[width * height];
            }
            s.width = width;
            s.height = height;
            paint(s, type == TEST_SRC ? server.getInt("SrcTest-" + s.num, "Pattern") : -1);
            s.frameNo++;
            s.frames++;

            boolean compressed = isCompressed(s.format);
            int scale = compressed ? 1 : (width + PREVIEW_MAX_WIDTH - 1) / PREVIEW_MAX_WIDTH;
            long encodeStart = System.nanoTime();
            s.previewWidth = width / scale;
            s.previewHeight = height / scale;
            byte[] packed = deflate(pixels(s, scale));
            long encodeNs = System.nanoTime() - encodeStart;
            s.bytes += compressed ? packed.length : (long) width * height * bytesPerPixel(s.format);
            s.preview = compressed ? null : packed;

            for (Stream st : streams) {
                if (st.source == s && server.getInt(st.obj, "Enabled") != 0) {
                    carry(st, now, encodeNs);
                }
            }
        }
    }

    /** Sends the source's preview on the stream (if it has one) and counts the stream's figures. */
    private void carry(Stream st, long captured, long encodeNs) {
        Source s = st.source;
        long netStart = System.nanoTime();
        if (s.preview != null) {
            int num = AvServer.parseInt(st.obj.substring(st.obj.indexOf('-') + 1));
            String address = st.isEncoder() ? server.setting("preview-addr", "239.192.43.78")
                    : server.get(st.obj, "AddressString");
            int port = st.isEncoder() ? server.intSetting("preview-port", 4380) + num
                    : server.getInt(st.obj, "Port");
            sendImage(st, num, address, port);
        }
        long done = System.nanoTime();
        st.count++;
        st.latencyNs += done - captured;
        st.minNs = Math.min(st.minNs, done - captured);
        st.maxNs = Math.max(st.maxNs, done - captured);
        st.encodeNs += encodeNs;
        st.netNs += done - netStart;
    }

    /** The preview in 0x151 image chunks (ImgRecvStream's layout), zlib-compressed ARGB. */
    private void sendImage(Stream st, int num, String address, int port) {
        Source s = st.source;
        byte[] data = s.preview;
        int chunks = (data.length + CHUNK_BYTES - 1) / CHUNK_BYTES;
        st.sequence = (st.sequence + 1) & 0xffff;
        for (int c = 0; c < chunks; c++) {
            int offset = c * CHUNK_BYTES;
            int length = Math.min(CHUNK_BYTES, data.length - offset);
            ByteBuffer b = packet(0x151, 104 + length);
            b.putShort((short) 1).putShort((short) num).putInt(0).putInt(0).putInt(0);
            b.put((byte) 2).put((byte) 32).put((byte) 1).put((byte) 0);
            b.putInt(offset).putInt(length).putInt(data.length);
            b.putShort((short) st.sequence).putShort((short) 0).putInt(0).putInt(0);
            b.putInt(c).putInt(chunks).putInt(0).putInt(0);
            b.putShort((short) s.previewWidth).putShort((short) s.previewHeight);
            b.putShort((short) 0).putShort((short) 0);
            b.putShort((short) s.previewWidth).putShort((short) s.previewHeight);
            b.position(b.position() + 32).put(data, offset, length);
            server.sendUdp(b.array(), b.capacity(), address, port);
        }
    }

    private static void paint(Source s, int pattern) {
        int w = s.width, h = s.height;
        int step = (int) (s.frameNo * 4);
        switch (pattern) {
            case 1: // Solid
                fill(s, 0, 0, w, h, 0xff2060c0);
                break;
            case 2: // Stripes
                for (int i = 0; i < BARS.length; i++) {
                    fill(s, i * w / BARS.length, 0, w / BARS.length + 1, h, BARS[i]);
                }
                break;
            case 3: // Moving Line
                fill(s, 0, 0, w, h, 0xff000000);
                fill(s, step % w, 0, 2, h, 0xffffffff);
                break;
            case 4: // Moving Lines
                fill(s, 0, 0, w, h, 0xff000000);
                for (int i = 0; i < 8; i++) {
                    fill(s, (i * w / 8 + step) % w, 0, 2, h, BARS[i % 7]);
                }
                break;
            case 5: // Random Moving Squares, bouncing off the edges
                fill(s, 0, 0, w, h, 0xff000000);
                int size = Math.max(2, Math.min(w, h) / 10);
                for (int i = 0; i < 8; i++) {
                    int[] q = s.squares;
                    fill(s, bounce(q[4 * i] + (q[4 * i + 2] % 9 + 1) * step / 4, w - size),
                            bounce(q[4 * i + 1] + (q[4 * i + 3] % 9 + 1) * step / 4, h - size), size, size, BARS[i % 7]);
                }
                break;
            case 0: // None
                fill(s, 0, 0, w, h, 0xff000000);
                break;
            default: // not a test source: a plain picture
                fill(s, 0, 0, w, h, 0xff808080);
        }
    }

    private static int bounce(int v, int range) {
        if (range <= 0) {
            return 0;
        }
        v %= 2 * range;
        return v > range ? 2 * range - v : v;
    }

    private static void fill(Source s, int x, int y, int w, int h, int argb) {
        int x1 = Math.min(s.width, x + w), y1 = Math.min(s.height, y + h);
        for (int row = Math.max(0, y); row < y1; row++) {
            Arrays.fill(s.picture, row * s.width + Math.max(0, x), row * s.width + Math.max(x, x1), argb);
        }
    }

    /** Every scale-th pixel of every scale-th row, as little-endian ARGB (B, G, R, A bytes). */
    private static byte[] pixels(Source s, int scale) {
        ByteBuffer b = ByteBuffer.allocate(s.previewWidth * s.previewHeight * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int y = 0; y < s.previewHeight; y++) {
            for (int x = 0; x < s.previewWidth; x++) {
                b.putInt(s.picture[y * scale * s.width + x * scale]);
            }
        }
        return b.array();
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 8 + 64);
        byte[] buf = new byte[65536];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    /** Width, height and frame rate of the source's pictures, as the source's settings give them. */
    private String[] shape(int type, int num) {
        switch (type) {
            case TEST_SRC:
                String test = "SrcTest-" + num;
                return new String[] {server.get(test, "Size-Width"), server.get(test, "Size-Height"),
                                     server.get(test, "FrameRate")};
            case 2:
            case 3: // a capture device's "WxH@fps"
                String out = server.get((type == 2 ? "SrcDShow-" : "SrcMF-") + num, "VideoOutput");
                return out == null ? new String[3] : out.split("[x@]");
            case 6:
                String screen = "SrcScreen-" + num;
                return new String[] {server.get(screen, "Area-Size-Width"),
                                     server.get(screen, "Area-Size-Height"), server.get(screen, "FrameRate")};
            default:
                return new String[] {"640", "480", "25"};
        }
    }

    private int format(int type, int num) {
        String obj = type == 2 ? "SrcDShow-" : type == 3 ? "SrcMF-" : type == 9 ? "SrcV4L-" : null;
        String out = obj == null ? null : server.get(obj + num, "OutputFormat");
        if (out != null && !out.isEmpty()) {
            return AvServer.parseInt(out);
        }
        return type == 0 ? -1 : type == 10 || type == 11 ? H264 : RGB32;
    }

    private static boolean isCompressed(int format) {
        return (3 <= format && format <= 6) || (11 <= format && format <= 13) || format >= 130;
    }

    private static int bytesPerPixel(int format) {
        return format == RGB24 ? 3 : format == YUY2 ? 2 : 4;
    }

    // ---- once a second ---------------------------------------------------------------------

    private synchronized void report() {
        long now = System.nanoTime();
        double secs = (now - lastReport) / 1e9;
        lastReport = now;
        for (Source s : sources) {
            s.frameRate = (float) (s.frames / secs);
            s.dataRate = (long) (s.bytes * 8 / secs);
            s.frames = 0;
            s.bytes = 0;
        }
        announce();
        for (Stream st : streams) {
            if (server.getInt(st.obj, "Enabled") != 0) {
                reportLatency(st);
            }
            st.count = st.latencyNs = st.maxNs = st.encodeNs = st.netNs = 0;
            st.minNs = Long.MAX_VALUE;
        }
    }

    /** Type 336, ImgRecvManager's layout: each enabled encoder stream with its preview address. */
    private void announce() {
        int count = 0;
        for (Stream st : streams) {
            count += st.isEncoder() && server.getInt(st.obj, "Enabled") != 0 ? 1 : 0;
        }
        if (count == 0) {
            return;
        }
        ByteBuffer b = packet(336, 32 + 104 * count);
        b.put((byte) 2).put((byte) count).putShort((short) 1).position(b.position() + 28);
        for (Stream st : streams) {
            if (!st.isEncoder() || server.getInt(st.obj, "Enabled") == 0) {
                continue;
            }
            int num = st.source.num;
            int start = b.position();
            b.putShort((short) num).putShort((short) server.getInt(st.obj, "Port"));
            b.put(addressBytes(server.get(st.obj, "AddressString")));
            b.putInt(1); // ARGB
            b.put(addressBytes(server.setting("preview-addr", "239.192.43.78")));
            b.putShort((short) (server.intSetting("preview-port", 4380) + num)).putShort((short) 0).putInt(0);
            b.putShort((short) st.source.width).putShort((short) st.source.height);
            b.position(start + 60);
            byte[] name = String.valueOf(server.get(st.obj, "StreamName")).getBytes(StandardCharsets.UTF_8);
            b.put(name, 0, Math.min(31, name.length));
            b.position(start + 104);
        }
        server.sendUdp(b.array(), b.capacity(), server.setting("hb-addr", null), server.intSetting("hb-port", 0));
    }

    /** Type 339 (spx.packets.AVInfo's layout) for each client in the stream's RecvClients. */
    private void reportLatency(Stream st) {
        String clients = server.get(st.obj, "RecvClients");
        long last = System.currentTimeMillis();
        for (String client : clients == null ? new String[0] : clients.trim().split(" +")) {
            String[] parts = client.split(":");
            if (parts.length < 2) {
                continue;
            }
            ByteBuffer b = packet(339, 76 + 2 * 32);
            b.putInt((int) Long.parseLong(parts[0])).putShort((short) server.getInt(st.obj, "LatencyPort"));
            b.putShort((short) Integer.parseInt(parts[1])).putInt(0).putInt(0);
            b.putInt((int) ms(st.count == 0 ? 0 : st.latencyNs / st.count));
            b.putInt((int) ms(st.count == 0 ? 0 : st.minNs)).putInt((int) ms(st.maxNs));
            b.putInt(0).putInt((int) st.source.dropped).putInt(0).putInt(0).putInt(0);
            b.putInt((int) (last / 1000)).putInt((int) (last % 1000 * 1000)).putInt(0).putInt(0);
            // The data ID is the number of pictures measured; 0 means the report has no sample.
            b.putShort((short) Math.min(st.count, 0xffff)).putShort((short) 2).putInt(0).putInt(0);
            b.putInt(0).putInt((int) ms(st.count == 0 ? 0 : st.encodeNs / st.count)).position(b.position() + 24);
            b.putInt(1).putInt((int) ms(st.count == 0 ? 0 : st.netNs / st.count));
            server.sendUdp(b.array(), b.capacity(), server.setting("hb-addr", null), server.intSetting("hb-port", 0));
        }
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** A buffer holding a "CB" packet header for a payload of the given size. */
    private static ByteBuffer packet(int type, int payloadBytes) {
        long now = System.currentTimeMillis();
        ByteBuffer b = ByteBuffer.allocate(16 + payloadBytes);
        b.put((byte) 0x43).put((byte) 0x42).putShort((short) type).putInt(16 + payloadBytes);
        return b.putInt((int) (now / 1000)).putInt((int) (now % 1000 * 1000));
    }

    private static byte[] addressBytes(String address) {
        try {
            return InetAddress.getByName(address).getAddress();
        } catch (UnknownHostException | NullPointerException ex) {
            return new byte[4];
        }
    }

    private static long ms(long ns) {
        return Math.round(ns / 1e6);
    }

    private static float parseFloat(String s) {
        try {
            return s == null ? 0 : Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
