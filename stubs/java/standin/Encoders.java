/*
 * Stand-in part: the encoders of each encoder stream (objects Enc<Type>-N), the switch of
 * StreamEnc-N.Encoder and what the encoder buffer BufEnc-N reports.
 */
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Encoders {

    // Encoder type codes (StreamEnc-N.Encoder / SelectedEncoder).
    private static final int AUTO = -1, NULL = 1, WMV = 2, MF = 3, MATROX = 4, NVIDIA = 5,
            WMA = 18, AAC = 19;
    private static final List<Integer> WINDOWS_TYPES = List.of(AUTO, NULL, WMV, MF, MATROX, NVIDIA, WMA, AAC);
    private static final List<Integer> LINUX_TYPES = List.of(AUTO, NULL);
    // Each type's object, Enc<name>-N.
    private static final Map<Integer, String> NAMES = Map.of(NULL, "Null", WMV, "Wmv", MF, "MF",
            MATROX, "Matrox", NVIDIA, "Nvidia", WMA, "Wma", AAC, "Aac");
    // Format codes the encoders put out (BufEnc-N.Format); codes from 128 up are audio.
    private static final int INVALID = -1, J2K_LOSSLESS = 4, H264 = 5, WMV_VIDEO = 6, AUDIO = 128,
            WMA_LOSSLESS = 131, AAC_AUDIO = 132;
    /** How long tearing down one encoder and starting the next takes. */
    private static final long SWITCH_MS = 300;

    private Encoders() {
    }

    static void install(AvServer server) {
        // Streams whose encoder is being switched: the requested type and when it is running.
        Map<String, long[]> switching = new ConcurrentHashMap<>();
        // A fresh server brings up the stored encoder of every stream.
        for (int n = 0; n < server.getInt("Svr", "NumStreamEnc"); n++) {
            String stream = "StreamEnc-" + n;
            server.put(stream, "EncoderUpdating", "1");
            switching.put(stream, new long[] {server.getInt(stream, "Encoder"), 0});
        }
        server.onSet("StreamEnc-\\d+\\.Encoder", (o, p, v) -> {
            String platform = server.get("Svr", "Platform");
            int type = AvServer.parseInt(v);
            if (!("Windows".equals(platform) ? WINDOWS_TYPES : LINUX_TYPES).contains(type)
                    || server.stored(o, p) == null) {
                return false;
            }
            server.put(o, "EncoderUpdating", "1");
            switching.put(o, new long[] {type, System.currentTimeMillis() + SWITCH_MS});
            return true;
        });
        server.every(50, () -> {
            for (Map.Entry<String, long[]> e : switching.entrySet()) {
                if (e.getValue()[1] <= System.currentTimeMillis() && switching.remove(e.getKey(), e.getValue())) {
                    String stream = e.getKey();
                    int type = (int) e.getValue()[0];
                    server.put(stream, "Encoder", Integer.toString(type));
                    server.put(stream, "SelectedEncoder", Integer.toString(
                            type == AUTO ? autoType(server, number(stream)) : type));
                    server.put(stream, "EncoderUpdating", "0");
                }
            }
        });
        server.onGet("BufEnc-\\d+\\.Format", (o, p) -> Integer.toString(format(server, number(o))));
        server.onGet("BufEnc-\\d+\\.DataRate", (o, p) -> Long.toString(dataRate(server, number(o))));
    }

    private static String number(String obj) {
        return obj.substring(obj.lastIndexOf('-') + 1);
    }

    /** Auto runs what the platform has for the source: on Linux Null, on Windows AAC or H.264. */
    private static int autoType(AvServer server, String n) {
        if (!"Windows".equals(server.get("Svr", "Platform"))) {
            return NULL;
        }
        return server.getInt("BufSrc-" + n, "Format") >= AUDIO ? AAC : MF;
    }

    /** The running encoder's type, 0 while it is switched or none runs. */
    private static int running(AvServer server, String n) {
        String stream = "StreamEnc-" + n;
        return server.getInt(stream, "EncoderUpdating") != 0 ? 0 : server.getInt(stream, "SelectedEncoder");
    }

    private static int format(AvServer server, String n) {
        switch (running(server, n)) {
            case NULL: return server.getInt("BufSrc-" + n, "Format");
            case WMV: return WMV_VIDEO;
            case MF: case NVIDIA: return H264;
            // Matrox and WMA output format settings are format codes themselves.
            case MATROX: return server.getInt("EncMatrox-" + n, "OutputFormat");
            case WMA: return server.getInt("EncWma-" + n, "OutputFormat");
            case AAC: return AAC_AUDIO;
            default: return INVALID;
        }
    }

    /**
     * Bits per second out of the encoder: Null passes the source's raw rate on, a lossless
     * format codes it at the usual 2 : 1, the others run at their bitrate setting.
     */
    private static long dataRate(AvServer server, String n) {
        int type = running(server, n);
        long raw = parseLong(server.get("BufSrc-" + n, "DataRate"));
        int format = format(server, n);
        if (type == 0) {
            return 0;
        } else if (type == NULL) {
            return raw;
        } else if (format == J2K_LOSSLESS || format == WMA_LOSSLESS) {
            return raw / 2;
        }
        return parseLong(server.get("Enc" + NAMES.get(type) + "-" + n, "Bitrate"));
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
