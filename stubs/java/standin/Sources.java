/*
 * Stand-in AV server part: the source objects of each encoder stream (capture devices, Condor,
 * DVP, screen, test pattern, Matrox) and the switch of a stream's source type.
 */
package standin;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves SrcDShow-N, SrcMF-N, SrcV4L-N, SrcCondor-N, SrcDvp-N, SrcScreen-N, SrcTest-N and
 * SrcMatrox-N from the store (data file section "sources"), plus what a server works out itself:
 * the capture devices it finds and what each offers, the device and source switches (which take
 * a moment, as on a real server) and the Screen area. Nothing is captured, so nothing is dropped:
 * DroppedPacketCount stays at its fresh 0.
 */
final class Sources {

    /** How long a source type or capture device switch keeps the server busy. */
    private static final long SWITCH_MS = 300;

    /** Source types a server offers on each platform (SrcType codes; 0 is no source). */
    private static final Set<Integer> WINDOWS_TYPES = Set.of(0, 2, 3, 4, 6, 7, 8, 10, 11, 14);
    private static final Set<Integer> LINUX_TYPES = Set.of(0, 6, 7, 8, 9, 10);

    /** A capture device this machine pretends to have. */
    private static final class Device {
        /** Video "W H fps" or audio "channels rate" triples/pairs, in the order offered. */
        final int[][] outputs;
        /** Input connector types (ConnectType codes); none means no input selection. */
        final int[] inputs;
        final boolean pictureAdjustment;
        final boolean videoStandard;
        final boolean compression;

        Device(int[][] outputs, int[] inputs, boolean pictureAdjustment, boolean videoStandard,
                boolean compression) {
            this.outputs = outputs;
            this.inputs = inputs;
            this.pictureAdjustment = pictureAdjustment;
            this.videoStandard = videoStandard;
            this.compression = compression;
        }
    }

    /** Device type 0: a USB camera, then an analogue capture card (composite and S-Video in). */
    private static final Device[] VIDEO_DEVICES = {
        new Device(new int[][] {{640, 480, 30}, {1280, 720, 30}, {1920, 1080, 30}}, new int[0],
                true, false, false),
        new Device(new int[][] {{720, 480, 30}, {720, 576, 25}}, new int[] {2, 3}, true, true, true),
    };
    /** Device type 1: one sound card input. */
    private static final Device[] AUDIO_DEVICES = {
        new Device(new int[][] {{2, 44100}, {2, 48000}}, new int[0], false, false, false),
    };

    private final AvServer server;
    /** Switches in progress: object name to the time it completes and what it then applies. */
    private final Map<String, Object[]> pending = new ConcurrentHashMap<>();

    private Sources(AvServer server) {
        this.server = server;
    }

    static void install(AvServer server) {
        Sources s = new Sources(server);
        for (int n = 0; n < server.getInt("Svr", "NumStreamEnc"); n++) {
            for (String type : new String[] {"DShow", "MF", "V4L"}) {
                s.settleDevice("Src" + type + "-" + n);
            }
        }
        server.onSet("StreamEnc-\\d+\\.Source", s::setSource);
        // Read-only: what the server reports of a device, a switch or its own counting.
        server.onSet("StreamEnc-\\d+\\.SourceUpdating"
                + "|Src(DShow|MF|V4L|Condor|Dvp|Screen|Test|Matrox|File|FileMF)-\\d+\\.(DroppedPacketCount|DeviceUpdating"
                + "|DeviceType|DeviceIndex|OutputFormat|\\w+Supported|NumInputs|InputType-\\d+"
                + "|Next(Video|Audio)Output-.*)", (o, p, v) -> false);
        server.onSet("Src(DShow|MF|V4L)-\\d+\\.Device", s::setDevice);
        server.onSet("Src(DShow|MF)-\\d+\\.(Video|Audio)Output", (o, p, v) -> s.outputIndex(o, p, v) >= 0
                && s.store(o, p, v.trim()));
        server.onSet("Src(DShow|MF|V4L|Condor)-\\d+\\.InputNum", (o, p, v) -> AvServer.parseInt(v) >= 0
                && AvServer.parseInt(v) < s.inputs(o).length && s.store(o, p, v.trim()));
        server.onSet("SrcCondor-\\d+\\.VideoStandard", s::setCondorStandard);
        server.onSet("SrcScreen-\\d+\\.Area", s::setArea);

        server.onGet("Src(DShow|MF|V4L)-\\d+\\.(PictureAdjustment|VideoStandard|VideoCompression"
                + "|InputSelection)Supported", s::supported);
        server.onGet("Src(DShow|MF|V4L|Condor)-\\d+\\.NumInputs",
                (o, p) -> Integer.toString(s.inputs(o).length));
        server.onGet("Src(DShow|MF|V4L|Condor)-\\d+\\.InputType-\\d+", (o, p) -> {
            int i = AvServer.parseInt(p.substring(p.indexOf('-') + 1));
            int[] inputs = s.inputs(o);
            return i < inputs.length ? Integer.toString(inputs[i]) : null;
        });
        server.onGet("Src(DShow|MF)-\\d+\\.Next(Video|Audio)Output-.*", s::nextOutput);
        server.onGet("Src(DShow|MF)-\\d+\\.(Video|Audio)Output",
                (o, p) -> s.device(o) == null ? null : server.stored(o, p));
        server.every(50, s::completeSwitches);
    }

    private boolean store(String obj, String param, String value) {
        server.put(obj, param, value);
        return true;
    }

    // ---- source type of a stream ----------------------------------------------------------

    /** Takes a moment: SourceUpdating reads 1 and Source the old type until the switch is done. */
    private boolean setSource(String obj, String param, String value) {
        if (!value.trim().matches("\\d+")) {
            return false;
        }
        int type = AvServer.parseInt(value);
        boolean windows = "Windows".equals(server.get("Svr", "Platform"));
        if (!(windows ? WINDOWS_TYPES : LINUX_TYPES).contains(type)) {
            return false;
        }
        server.put(obj, "SourceUpdating", "1");
        pending.put(obj, new Object[] {System.currentTimeMillis() + SWITCH_MS, (Runnable) () -> {
            server.put(obj, "Source", Integer.toString(type));
            server.put(obj, "SourceUpdating", "0");
        }});
        return true;
    }

    private void completeSwitches() {
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<String, Object[]>> it = pending.entrySet().iterator(); it.hasNext(); ) {
            Object[] sw = it.next().getValue();
            if ((Long) sw[0] <= now) {
                it.remove();
                ((Runnable) sw[1]).run();
            }
        }
    }

    // ---- capture devices (DirectShow, Media Foundation, Video4Linux) ------------------------

    /** The device an object has open, or null when none is (DeviceIndex -1 or no such device). */
    private Device device(String obj) {
        if (obj.startsWith("SrcCondor")) {
            return null;
        }
        Device[] list = server.getInt(obj, "DeviceType") == 1 ? AUDIO_DEVICES : VIDEO_DEVICES;
        int index = server.getInt(obj, "DeviceIndex");
        return index >= 0 && index < list.length ? list[index] : null;
    }

    /**
     * "type index format" selects a device. DirectShow and Media Foundation report DeviceUpdating
     * while the device is opened; Video4Linux (type always 0) opens it at once.
     */
    private boolean setDevice(String obj, String param, String value) {
        String[] f = value.trim().split("\\s+");
        if (f.length != 3 || !f[0].matches("[01]") || !f[1].matches("-?\\d+") || !f[2].matches("-?\\d+")
                || obj.startsWith("SrcV4L") && !f[0].equals("0")) {
            return false;
        }
        Runnable open = () -> {
            server.put(obj, "DeviceType", f[0]);
            server.put(obj, "DeviceIndex", f[1]);
            server.put(obj, "OutputFormat", f[2]);
            settleDevice(obj);
            server.put(obj, "DeviceUpdating", "0");
        };
        if (obj.startsWith("SrcV4L")) {
            open.run();
        } else {
            server.put(obj, "DeviceUpdating", "1");
            pending.put(obj, new Object[] {System.currentTimeMillis() + SWITCH_MS, open});
        }
        return true;
    }

    /**
     * Brings an object's state in line with the device it has: an index with no device becomes -1,
     * and an output or input the device does not offer becomes its first.
     */
    private void settleDevice(String obj) {
        Device d = device(obj);
        if (d == null) {
            server.put(obj, "DeviceIndex", "-1");
            return;
        }
        String param = server.getInt(obj, "DeviceType") == 1 ? "AudioOutput" : "VideoOutput";
        if (!obj.startsWith("SrcV4L") && outputIndex(obj, param, server.stored(obj, param)) < 0) {
            server.put(obj, param, output(obj, d.outputs[0]));
        }
        if (server.getInt(obj, "InputNum") >= Math.max(1, d.inputs.length)) {
            server.put(obj, "InputNum", "0");
        }
    }

    /**
     * How a device output is written: video "WxH@fps" (DirectShow with one decimal, Media
     * Foundation whole), audio "channels@rate".
     */
    private static String output(String obj, int[] out) {
        if (out.length == 2) {
            return out[0] + "@" + out[1];
        }
        return String.format(obj.startsWith("SrcMF") ? "%dx%d@%d" : "%dx%d@%d.0", out[0], out[1], out[2]);
    }

    /** The position of value among the outputs of the open device, or -1. */
    private int outputIndex(String obj, String param, String value) {
        Device d = device(obj);
        boolean audio = param.startsWith("Audio") || param.startsWith("NextAudio");
        if (d == null || value == null || audio != (server.getInt(obj, "DeviceType") == 1)) {
            return -1;
        }
        for (int i = 0; i < d.outputs.length; i++) {
            if (output(obj, d.outputs[i]).equals(value.trim())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * NextVideoOutput-<prev> walks the open device's outputs: the start ("0x0@0.0", Media
     * Foundation "0x0@0") gives the first, the last gives the end "0x0@0.0". Audio goes from "0@0"
     * to "0@". Anything else is unknown.
     */
    private String nextOutput(String obj, String param) {
        boolean audio = param.startsWith("NextAudio");
        String prev = param.substring(param.indexOf('-') + 1);
        String start = audio ? "0@0" : obj.startsWith("SrcMF") ? "0x0@0" : "0x0@0.0";
        Device d = device(obj);
        if (d == null || audio != (server.getInt(obj, "DeviceType") == 1)) {
            return null;
        }
        int next = prev.equals(start) ? 0 : outputIndex(obj, param, prev) + 1;
        if (next == 0 && !prev.equals(start)) {
            return null;
        }
        return next < d.outputs.length ? output(obj, d.outputs[next]) : audio ? "0@" : "0x0@0.0";
    }

    private String supported(String obj, String param) {
        Device d = device(obj);
        boolean yes = d != null && (param.startsWith("PictureAdjustment") ? d.pictureAdjustment
                : param.startsWith("VideoStandard") ? d.videoStandard
                : param.startsWith("VideoCompression") ? d.compression
                : d.inputs.length > 0);
        return yes ? "1" : "0";
    }

    /** Input connectors: the open device's, or for Condor those of its video standard. */
    private int[] inputs(String obj) {
        if (obj.startsWith("SrcCondor")) {
            // Analogue standards come in on composite or S-Video, digital ones on SDI.
            return server.getInt(obj, "VideoStandard") >= 0x00200000 ? new int[] {6} : new int[] {2, 3};
        }
        Device d = device(obj);
        return d == null ? new int[0] : d.inputs;
    }

    // ---- Condor and Screen ----------------------------------------------------------------

    /** A new standard can change the inputs, so the selected input may fall back to the first. */
    private boolean setCondorStandard(String obj, String param, String value) {
        if (!value.trim().matches("\\d+")) {
            return false;
        }
        server.put(obj, param, value.trim());
        if (server.getInt(obj, "InputNum") >= inputs(obj).length) {
            server.put(obj, "InputNum", "0");
        }
        return true;
    }

    /** "x y w h" sets the capture area, which reads back as its four parts. */
    private boolean setArea(String obj, String param, String value) {
        String[] f = value.trim().split("\\s+");
        if (f.length != 4 || !Arrays.stream(f).allMatch(x -> x.matches("-?\\d+"))) {
            return false;
        }
        server.put(obj, "Area-Pos-X", f[0]);
        server.put(obj, "Area-Pos-Y", f[1]);
        server.put(obj, "Area-Size-Width", f[2]);
        server.put(obj, "Area-Size-Height", f[3]);
        return true;
    }
}
