/*
 * Connects a client to one server's control port, reads one parameter, writes it, and reads it
 * again to show what the server now holds. It then installs a print handler for each kind of
 * received data. The receive socket is added only after every handler is in place, and main then
 * sleeps for the given seconds before closing the client. A number argument that cannot be parsed
 * ends main with the parse exception, since main declares Exception.
 */
import spx.net.RemoteServer;
import spx.packets.AVInfo;
import spx.packets.AlertError;
import spx.packets.AlertHPxAlarm;
import spx.packets.AlertLogic;
import spx.sc.net.Utils;

/**
 * How a caller uses the client library: connect to a server, get and set one parameter, then
 * print what arrives for some seconds (heartbeats, plots, tracks, tracker status, alerts, AV info)
 * and close.
 *
 * Usage: RemoteServerExample SERVER PORT OBJECT PARAMETER VALUE RECV-ADDRESS RECV-PORT SECONDS
 */
public class RemoteServerExample {

    public static void main(String[] args) throws Exception {
        // Exactly eight arguments are needed; any other count prints the usage and exits with
        // status 2 before any network work.
        if (args.length != 8) {
            System.err.println("Usage: RemoteServerExample SERVER PORT OBJECT PARAMETER VALUE"
                    + " RECV-ADDRESS RECV-PORT SECONDS");
            System.exit(2);
        }
        String obj = args[2];
        String param = args[3];

        // Listens for heartbeats on the default address and port (239.192.43.77:4377).
        RemoteServer server = new RemoteServer();
        server.connect(args[0], Integer.parseInt(args[1]));
        System.out.println("get " + obj + " " + param + ": " + server.getRemoteParameterAsString(obj, param));
        // setRemoteParameter reports its outcome as a boolean, printed as ok or failed; the get on
        // the next line shows the value the server reports afterwards, either way.
        System.out.println("set " + obj + " " + param + " " + args[4] + ": "
                + (server.setRemoteParameter(obj, param, args[4]) ? "ok" : "failed"));
        System.out.println("get " + obj + " " + param + ": " + server.getRemoteParameterAsString(obj, param));

        // Unlike the other handlers, the heartbeat handler gets no time argument. The fields are
        // zero-padded hex, so an appId of 4660 prints as 0x1234.
        server.installHandlerHeartbeats((address, port, hb) -> System.out.printf(
                "heartbeat from %s: appId 0x%04x health 0x%02x state %d listening port %d"
                + " source type %d channels %d%n", Utils.formatAddr(address, port), hb.appId,
                hb.health, hb.state, hb.listeningPort, hb.sourceType, hb.numChannels));
        // %o prints the mode 3/A code in octal, the way such codes are read: a value of 4032
        // prints as 7700.
        server.installHandlerPlots((time, address, port, p) -> System.out.printf(
                "plot from sensor %d: range %.1f m azimuth %.1f deg"
                + " components %d radial speed %.1f m/s mode 3/A %o%n", p.senderID,
                p.rangeMetres, p.azimuthDegrees, p.numComponents, p.radialSpeedMps, p.iffMode3A));
        server.installHandlerTracks((time, address, port, min, norm, ext) -> {
            // Each level carries the one below it; the higher levels are null when absent.
            String level = ext != null ? "extended" : norm != null ? "normal" : "minimal";
            System.out.printf("%s track %d from sensor %d: status %d range %.1f m azimuth %.1f deg"
                    + " speed %.1f m/s course %.1f deg%n", level, min.id, min.senderID,
                    min.status, min.rangeMetres, min.azimuthDegrees, min.speedMps, min.courseDegrees);
            // The normal level adds a Cartesian position and a class to the minimal fields printed
            // above.
            if (norm != null) {
                System.out.printf("  x %.1f m y %.1f m class %d%n", norm.xMetres, norm.yMetres,
                        norm.trackClass);
            }
            if (ext != null) {
                System.out.printf("  mask 0x%x lat %.5f long %.5f description \"%s\"%n",
                        ext.extMask, ext.latDegs, ext.longDegs, ext.description);
            }
        });
        server.installHandlerTrackerStatus((time, address, port, s) -> System.out.printf(
                "tracker status from tracker %d: %d tracks, %d measurements accepted, %d rejected,"
                + " update period %.2f s%n", s.senderID, s.numTracks, s.numMeasAccepted,
                s.numMeasRejected, s.updatePeriod));
        // The type argument is printed as given, and the rest of the line is chosen by the alert's
        // runtime class; a class not tested here ends the line after the common prefix.
        server.installHandlerAlerts((time, address, port, type, alert) -> {
            System.out.printf("alert %d (type %d) from sender %d: ", alert.alertID, type, alert.senderID);
            if (alert instanceof AlertError) {
                AlertError e = (AlertError) alert;
                System.out.printf("error type %d code %d args %d %d \"%s\" \"%s\"%n", e.type,
                        e.code, e.arg1, e.arg2, e.arg3, e.arg4);
            } else if (alert instanceof AlertHPxAlarm) {
                AlertHPxAlarm a = (AlertHPxAlarm) alert;
                System.out.printf("alarm on board %d flags 0x%x%n", a.boardID, a.newAlarms);
            } else if (alert instanceof AlertLogic) {
                AlertLogic l = (AlertLogic) alert;
                System.out.printf("logic group %d \"%s\" mask 0x%x region entered \"%s\"%n",
                        l.groupID, l.groupName, l.mask, l.regionEnter.regionName);
            } else {
                System.out.println();
            }
        });
        server.installHandlerAVInfo((time, address, port, info) -> {
            // %% prints a literal percent sign after the loss figure.
            System.out.printf("AV info for %s: latency avg %d min %d max %d us, loss %d%%,"
                    + " dropped %d%n", Utils.formatAddr(info.address, info.streamPort),
                    info.avgLatency, info.minLatency, info.maxLatency, info.networkLoss,
                    info.droppedPackets);
            for (AVInfo.AVProcInfo p : info.procInfo) {
                System.out.printf("  process %d: %d ms%n", p.process, p.intervalMsecs);
            }
        });

        server.addSocket(args[5], Integer.parseInt(args[6]));
        // SECONDS is multiplied as a long, so 30 gives a 30000 ms sleep, and the installed
        // handlers print while main waits here.
        Thread.sleep(Long.parseLong(args[7]) * 1000);
        // close can throw an IOException, which main passes on.
        server.close();
    }
}
