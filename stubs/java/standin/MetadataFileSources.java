/*
 * Stand-in part: the metadata of every object and the file sources (SrcFile-N, SrcFileMF-N and
 * the multi-stream SrcMultiFile), which play a file on this machine by the clock.
 */
package standin;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Metadata of any object the store holds, kept in the store as "Obj.Metadata-name" (so SaveConfig
 * saves it): get NumMetadata, MetadataName-i, MetadataValue-i; set Metadata-name adds or changes
 * an entry; set RemoveMetadata to a name removes it.
 *
 * File sources: Filename (must name a file here; empty unloads), FullPath (R), PlayState, Rewind
 * (W, back to the start), SpeedUp, AutoLoop, Percent (RW), Time and EndTime (R, seconds). A file
 * plays at the rate setting --file-rate (bytes per second, default 1000000) times SpeedUp, so its
 * length is its size over that rate.
 */
final class MetadataFileSources {

    private static final String FILE_OBJ = "(SrcFile(MF)?-\\d+|SrcMultiFile)\\.";

    /** Playback position in seconds and when it was last brought up to date, per object. */
    private static final class Player {
        double time;
        long updated = System.nanoTime();
    }

    private final AvServer server;
    private final double bytesPerSec;
    private final Map<String, Player> players = new HashMap<>();

    private MetadataFileSources(AvServer server) {
        this.server = server;
        this.bytesPerSec = server.intSetting("file-rate", 1000000);
    }

    static void install(AvServer server) {
        MetadataFileSources part = new MetadataFileSources(server);
        part.installMetadata();
        part.installFileSources();
    }

    // ---- metadata -------------------------------------------------------------------------

    private void installMetadata() {
        server.onGet("[^.]+\\.NumMetadata", (o, p) ->
                exists(o) ? Integer.toString(metadataKeys(o).size()) : null);
        server.onGet("[^.]+\\.Metadata(Name|Value)-\\d+", (o, p) -> {
            List<String> keys = metadataKeys(o);
            int i = AvServer.parseInt(p.substring(p.indexOf('-') + 1));
            if (i >= keys.size()) {
                return null;
            }
            String key = keys.get(i);
            String param = key.substring(key.indexOf('.') + 1);
            return p.startsWith("MetadataName") ? param.substring("Metadata-".length()) : server.stored(o, param);
        });
        server.onSet("[^.]+\\.Metadata-.+", (o, p, v) -> {
            if (!exists(o)) {
                return false;
            }
            server.put(o, p, v);
            return true;
        });
        server.onSet("[^.]+\\.RemoveMetadata", (o, p, v) -> server.remove(o, "Metadata-" + v));
    }

    private boolean exists(String obj) {
        return !server.storedKeys(obj + ".").isEmpty();
    }

    private List<String> metadataKeys(String obj) {
        return server.storedKeys(obj + ".Metadata-");
    }

    // ---- file sources ---------------------------------------------------------------------

    private void installFileSources() {
        onGet("FullPath", (o, p) -> file(o) == null ? "" : file(o).getAbsolutePath());
        onGet("Time", (o, p) -> String.format("%.3f", advance(o).time));
        onGet("EndTime", (o, p) -> String.format("%.3f", endTime(o)));
        onGet("Percent", (o, p) -> {
            double end = endTime(o);
            return String.format("%.3f", end > 0 ? advance(o).time * 100 / end : 0);
        });
        onSet("(FullPath|Time|EndTime)", (o, p, v) -> false);
        onSet("Filename", (o, p, v) -> {
            if (!v.isEmpty() && !new File(v).isFile()) {
                return false;
            }
            synchronized (players) {
                advance(o).time = 0;
                server.put(o, p, v);
                if (v.isEmpty()) {
                    server.put(o, "PlayState", "0");
                }
            }
            return true;
        });
        onSet("PlayState", (o, p, v) -> {
            boolean play = AvServer.parseInt(v) != 0;
            synchronized (players) {
                if (play && file(o) == null) {
                    return false;
                }
                advance(o);
                server.put(o, p, play ? "1" : "0");
            }
            return true;
        });
        onSet("Rewind", (o, p, v) -> {
            synchronized (players) {
                advance(o).time = 0;
            }
            return true;
        });
        onSet("Percent", (o, p, v) -> {
            double percent = parseDouble(v, -1);
            if (percent < 0 || percent > 100) {
                return false;
            }
            synchronized (players) {
                advance(o).time = endTime(o) * percent / 100;
            }
            return true;
        });
        onSet("SpeedUp", (o, p, v) -> {
            double speed = parseDouble(v, 0);
            if (speed <= 0) {
                return false;
            }
            synchronized (players) {
                advance(o);
                server.put(o, p, String.format("%.3f", speed));
            }
            return true;
        });
        onSet("AutoLoop", (o, p, v) -> {
            synchronized (players) {
                advance(o);
                server.put(o, p, AvServer.parseInt(v) != 0 ? "1" : "0");
            }
            return true;
        });
    }

    /** Hooks a get of a file source's parameter; an object the data file lacks answers er(...). */
    private void onGet(String param, AvServer.Getter getter) {
        server.onGet(FILE_OBJ + param, (o, p) -> known(o) ? getter.get(o, p) : null);
    }

    private void onSet(String param, AvServer.Setter setter) {
        server.onSet(FILE_OBJ + param, (o, p, v) -> known(o) && setter.set(o, p, v));
    }

    private boolean known(String obj) {
        return server.stored(obj, "PlayState") != null;
    }

    /** The loaded file, or null when none is loaded. */
    private File file(String obj) {
        String name = server.stored(obj, "Filename");
        return name == null || name.isEmpty() ? null : new File(name);
    }

    private double endTime(String obj) {
        File f = file(obj);
        return f == null ? 0 : f.length() / bytesPerSec;
    }

    /**
     * Moves the position on by the time since the last update times the speed while playing; at
     * the end it wraps round with AutoLoop, else it stops there.
     */
    private Player advance(String obj) {
        synchronized (players) {
            Player player = players.computeIfAbsent(obj, k -> new Player());
            long now = System.nanoTime();
            if (AvServer.parseInt(server.stored(obj, "PlayState")) != 0) {
                double end = endTime(obj);
                player.time += (now - player.updated) / 1e9 * parseDouble(server.stored(obj, "SpeedUp"), 1);
                if (player.time >= end) {
                    if (AvServer.parseInt(server.stored(obj, "AutoLoop")) != 0 && end > 0) {
                        player.time %= end;
                    } else {
                        player.time = end;
                        server.put(obj, "PlayState", "0");
                    }
                }
            }
            player.updated = now;
            return player;
        }
    }

    private static double parseDouble(String s, double def) {
        try {
            return s == null ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
