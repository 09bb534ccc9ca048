/*
 * Checks RemoteServer's receive path. One server is opened once for the class on a heartbeat group
 * and given a second group through addSocket, with a handler for each packet kind that pushes what
 * it decodes into a static queue. Each test multicasts hand-built packets with send, takes the
 * decoded objects with next and compares their fields with the values written. Many values sit
 * above the signed byte, short or int range, such as 200, 0x81, 0x8001, 40000 and 0x80000001, so
 * they only come back as written if they are read unsigned. resetDropsTheAlertHandlers uses its
 * own server on other ports, leaving the shared handlers untouched.
 */
package spx.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import spx.packets.AVInfo;
import spx.packets.Alert;
import spx.packets.AlertError;
import spx.packets.AlertHPxAlarm;
import spx.packets.AlertLogic;
import spx.packets.AlertLogicFlags;
import spx.packets.Plot;
import spx.packets.TrackerStatus;
import spx.packets.tracks.Extended;
import spx.packets.tracks.ExtendedFlags;
import spx.packets.tracks.Minimal;
import spx.packets.tracks.Normal;
import spx.sc.net.Heartbeat;
import spx.utils.SourceType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static spx.net.Wire.bytes;
import static spx.net.Wire.cb;
import static spx.net.Wire.next;
import static spx.net.Wire.send;
import static spx.net.Wire.text;

/** RemoteServer's receive side: packets sent to its addresses reach the installed handlers. */
public class RemoteServerTest {

    private static final String HB_ADDR = "239.192.43.91";
    private static final int HB_PORT = 4391;
    private static final String ADDR = "239.192.43.92";
    private static final int PORT = 4392;

    /**
     * Shared by every test. The queues are never cleared, so each test has to take out exactly
     * what it sends or it leaves entries for the next test.
     */
    private static RemoteServer server;
    private static final BlockingQueue<Heartbeat> heartbeats = new LinkedBlockingQueue<>();
    private static final BlockingQueue<Plot> plots = new LinkedBlockingQueue<>();
    private static final BlockingQueue<Object[]> tracks = new LinkedBlockingQueue<>();
    private static final BlockingQueue<TrackerStatus> statuses = new LinkedBlockingQueue<>();
    private static final BlockingQueue<Object[]> alerts = new LinkedBlockingQueue<>();
    private static final BlockingQueue<AVInfo> infos = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void listen() throws Exception {
        server = new RemoteServer(HB_ADDR, HB_PORT);
        server.installHandlerHeartbeats((address, port, hb) -> heartbeats.add(hb));
        server.installHandlerPlots((time, address, port, plot) -> plots.add(plot));
        server.installHandlerTracks((time, address, port, min, norm, ext) -> tracks.add(new Object[] {min, norm, ext}));
        server.installHandlerTrackerStatus((time, address, port, status) -> statuses.add(status));
        server.installHandlerAlerts((time, address, port, type, alert) -> alerts.add(new Object[] {type, alert}));
        server.installHandlerAVInfo((time, address, port, info) -> infos.add(info));
        // Adds the second group, the one most tests send to.
        server.addSocket(ADDR, PORT);
    }

    @AfterClass
    public static void close() throws Exception {
        server.close();
    }

    static byte[] heartbeat() {
        // After the leading int come the values the heartbeats test expects, in this order: appId
        // 0x2000, health 0x94, state 200, client address 0x7f000001, port 4377, source status
        // 0x1000, source-type byte 255, 250 channels and process id 1234.
        return bytes(0xc0de7241, (short) 0x2000, (byte) 0x94, (byte) 200, 0x7f000001, (short) 4377,
                (short) 0x1000, (byte) 255, (byte) 250, (short) 1234);
    }

    /** Raw heartbeats on the heartbeat address, and type-264 packets on an added address. */
    @Test
    public void heartbeats() throws Exception {
        send(heartbeat(), HB_ADDR, HB_PORT);
        // The same bytes, wrapped as a type-264 packet on the added group, decode to the same
        // heartbeat, so the loop checks two heartbeats.
        send(cb(264, heartbeat()), ADDR, PORT);
        for (int i = 0; i < 2; i++) {
            Heartbeat hb = next(heartbeats);
            assertEquals(0x2000, hb.appId);
            assertEquals(0x94, hb.health);
            assertEquals(200, hb.state);
            assertEquals(0x7f000001L, hb.clientAddr);
            assertEquals(4377, hb.listeningPort);
            assertEquals(0x1000, hb.sourceStatus);
            // The source-type byte 255 maps to SourceType.UNKNOWN.
            assertEquals(SourceType.UNKNOWN, hb.sourceType);
            assertEquals(250, hb.numChannels);
            assertEquals(1234, hb.processId);
        }
        // Anything else on the heartbeat address goes to the packet decoder.
        send(cb(275, plot()), HB_ADDR, HB_PORT);
        assertEquals(200, next(plots).senderID);
    }

    static byte[] plot() {
        // Fields are written in the order in which the assertions below read them; 01234 and 017
        // are Java octal literals, and the bytes 200, 0x81, 201 and 0xa0 must come back unsigned.
        return bytes((byte) 200, (byte) 0x81, (short) 0, 0, 1500.5f, 45.25f, 0, 0, 1400f, 1600f, 44f, 46f,
                7, 900, 5, 0, 0, 0, 9, 3.5f, (short) 01234, (short) 350, (short) 017, (short) 0xabc,
                (byte) 201, (byte) 0xa0, (byte) 0x81, (byte) 0, 120f, 0, 0, 0);
    }

    @Test
    public void plotsAndTrackerStatus() throws Exception {
        send(cb(275, plot()), ADDR, PORT);
        Plot p = next(plots);
        assertEquals(200, p.senderID);
        assertEquals(0x81, p.flags);
        assertEquals(1500.5f, p.rangeMetres, 0);
        assertEquals(45.25f, p.azimuthDegrees, 0);
        assertEquals(46f, p.endAzimuthDegrees, 0);
        assertEquals(900, p.strength);
        assertEquals(5, p.numComponents);
        assertEquals(9, p.enhancedFlags);
        assertEquals(3.5f, p.radialSpeedMps, 0);
        // Octal 01234 is 512 + 128 + 24 + 4 = 668, the same short that was written.
        assertEquals(01234, p.iffMode3A);
        assertEquals(350, p.iffModeC);
        assertEquals(0xabc, p.iff12BitMode1);
        assertEquals(201, p.iffMode1);
        assertEquals(0xa0, p.iffFlags);
        assertEquals(0x81, p.iffExtFlags);
        assertEquals(120f, p.heightMetres, 0);

        // Type 277 is a tracker status: 33 tracks, 2 track links, 25 rejected measurements, update
        // period 2.5, overload flags 0x8001, sender 230, flags 0x81, server version 0x01020304,
        // longitude -1.25 and source status 7, each at the place its assertion reads.
        send(cb(277, bytes(1, 0, (short) 33, (short) 4, (short) 8, (short) 2, 1000, 25, 2.5f, (short) 0x8001,
                (byte) 230, (byte) 0x81, 0x01020304, 50.5f, -1.25f, 7, 0, 0, 0, 0)), ADDR, PORT);
        TrackerStatus s = next(statuses);
        assertEquals(33, s.numTracks);
        assertEquals(2, s.numTrackLinks);
        assertEquals(25, s.numMeasRejected);
        assertEquals(2.5f, s.updatePeriod, 0);
        // As a signed short 0x8001 would be negative; expecting 32769 checks the unsigned read.
        assertEquals(0x8001, s.overloadFlags);
        assertEquals(230, s.senderID);
        assertEquals(0x81, s.flags);
        assertEquals(0x01020304, s.serverVersion);
        assertEquals(-1.25f, s.sensorLongDegs, 0);
        assertEquals(7, s.sourceStatus);
    }

    static byte[] minimal(int id) {
        // The id, then sender 210, status 2, coasts 130 and id_ttm 140 as bytes, then six floats,
        // of which the second is azimuth 90.5 and the sixth is size 1.5, then an int and strength
        // 800, and flags 0x81.
        return bytes(id, (byte) 210, (byte) 2, (byte) 130, (byte) 140, 2500f, 90.5f, 12.5f, 270f, 30f, 1.5f,
                11, 800, (byte) 0x81, (byte) 0, (short) 0, 0, 0, 0);
    }

    static byte[] normal(int id) {
        // A normal track is the minimal bytes followed by its own fields, among them y -200, the
        // azimuth-size SD 0.2, class 40000 as a short, and class type 220.
        return bytes(minimal(id), 100f, -200f, 2501f, 90.4f, 31f, 1.4f, 5f, 0.1f, 2f, 0.2f, (short) 17,
                (short) 40000, (byte) 220, (byte) 0, (short) 0, 0, 0);
    }

    static void assertMinimal(int id, Minimal min) {
        assertEquals(id, min.id);
        assertEquals(210, min.senderID);
        assertEquals(2, min.status);
        assertEquals(130, min.numCoasts);
        assertEquals(140, min.id_ttm);
        assertEquals(90.5f, min.azimuthDegrees, 0);
        assertEquals(1.5f, min.sizeDegrees, 0);
        assertEquals(800, min.strength);
        assertEquals(0x81, min.flags);
    }

    static void assertNormal(int id, Normal norm) {
        assertMinimal(id, norm.min);
        assertEquals(-200f, norm.yMetres, 0);
        assertEquals(0.2f, norm.sdAzimuthSize, 0);
        // 40000 is above the signed short range, so this checks the unsigned read.
        assertEquals(40000, norm.trackClass);
        assertEquals(220, norm.trackClassType);
    }

    /** Each track level reaches the track handler with the levels it carries. */
    @Test
    public void tracks() throws Exception {
        // Types 272, 273 and 274 carry minimal, normal and extended tracks respectively.
        send(cb(272, minimal(101)), ADDR, PORT);
        Object[] t = next(tracks);
        assertMinimal(101, (Minimal) t[0]);
        // A minimal track arrives with no normal or extended level.
        assertNull(t[1]);
        assertNull(t[2]);

        send(cb(273, normal(102)), ADDR, PORT);
        t = next(tracks);
        assertNormal(102, (Normal) t[1]);
        // The normal level's min is the same object that the handler receives as its minimal
        // argument.
        assertSame(((Normal) t[1]).min, t[0]);
        assertNull(t[2]);

        // The secondary section: the name in a 21-byte text field, target type 200, status 129,
        // flags 0x90, IFF mode 3/A as octal 07654, IFF mode 1 0xc3 with flags 0x84, heading 123.5,
        // confidences 250 and 0x8f, comms 0xa1, extended flags 0xb2, field flags 0xe0 and
        // geometric altitude 30, followed by 48 zero bytes.
        byte[] secondary = bytes(2, 0x12345678, text("FERRY ONE", 21), (byte) 200, (byte) 129, (byte) 0x90,
                (short) 07654, (short) 0x1234, (byte) 0xc3, (byte) 0x84, (short) 0xfff, (short) 30, (short) 180,
                7.5f, 123.5f, (short) 80, (short) 60, (byte) 250, (byte) 0x8f, (byte) 0xa1, (byte) 0xb2,
                (short) 500, (short) 90, (byte) 0xe0, (byte) 0, (short) 0, 10f, 20f, 30f, new byte[48]);
        // The threat section: the name ALPHA in 32 bytes, type 0x85, level 0x90, and 1700000000 as
        // the last-changed seconds, followed by 20 zero bytes.
        byte[] threat = bytes(text("ALPHA", 32), (byte) 0x85, (byte) 0x90, (short) 0, 77, 1700000000, new byte[20]);
        // A six-byte text field that reads back as the five-letter "ferry"; its length goes before
        // it as a short.
        byte[] desc = text("ferry", 6);
        // One bit for each section present; sections below holds them in this order: latitude and
        // longitude, secondary, threat, description, the acceleration pair (0.5, turn rate 2), the
        // velocity SD pair (1.5, course SD 3), the IJMS code, and eight MIL-2525D bytes.
        long mask = ExtendedFlags.LAT_LONG | ExtendedFlags.SECONDARY | ExtendedFlags.THREAT
                | ExtendedFlags.DESCRIPTION | ExtendedFlags.ACCEL | ExtendedFlags.VELOCITY_SD
                | ExtendedFlags.IJMS | ExtendedFlags.MIL2525D;
        byte[] sections = bytes(51.5f, -1.25f, secondary, threat, (short) desc.length, desc, 0.5f, 2f,
                1.5f, 3f, text("AB1", 4), new byte[] {(byte) 200, (byte) 201, (byte) 202, (byte) 203,
                    (byte) 204, (byte) 205, (byte) 206, 0});
        // The extended packet is the normal bytes, then the length of the sections as a long, then
        // the mask, then the sections.
        send(cb(274, bytes(normal(103), (long) sections.length, mask, sections)), ADDR, PORT);
        t = next(tracks);
        Extended ext = (Extended) t[2];
        // The extended track's norm and min are the same objects that the handler receives as its
        // other two arguments.
        assertNormal(103, ext.norm);
        assertSame(ext.norm, t[1]);
        assertSame(ext.norm.min, t[0]);
        assertEquals(mask, ext.extMask);
        assertEquals(-1.25f, ext.longDegs, 0);
        assertEquals("FERRY ONE", ext.secondary.name);
        assertEquals(200, ext.secondary.targetType);
        assertEquals(129, ext.secondary.targetStatus);
        assertEquals(0x90, ext.secondary.targetFlags);
        assertEquals(07654, ext.secondary.iffMode3A);
        assertEquals(0xc3, ext.secondary.iffMode1);
        assertEquals(0x84, ext.secondary.iffFlags);
        assertEquals(123.5f, ext.secondary.targetHeading, 0);
        assertEquals(250, ext.secondary.iffMode1Confidence);
        assertEquals(0x8f, ext.secondary.iffConfidenceFlags);
        assertEquals(0xa1, ext.secondary.commsCapability);
        assertEquals(0xb2, ext.secondary.iffExtFlags);
        assertEquals(0xe0, ext.secondary.fieldFlags);
        assertEquals(30f, ext.secondary.altitudeGeomMetres, 0);
        assertEquals("ALPHA", ext.threat.name);
        assertEquals(0x85, ext.threat.type);
        assertEquals(0x90, ext.threat.level);
        assertEquals(1700000000, ext.threat.lastChangedSecs);
        assertEquals("ferry", ext.description);
        assertEquals(2f, ext.turnRateDps, 0);
        assertEquals(3f, ext.courseSD, 0);
        assertEquals("AB1", ext.IJMSCode);
        // Identity, entity type and modifier 2 are the first, fourth and seventh of the eight
        // MIL-2525D bytes: 200, 203 and 206.
        assertEquals(200, ext.MIL2525DIdentity);
        assertEquals(203, ext.MIL2525DEntityType);
        assertEquals(206, ext.MIL2525DModifier2);
    }

    static byte[] alertHeader(int id, int type) {
        // The common alert header: sender 77, alert id, alert type and a zero int.
        return bytes(77, id, type, 0);
    }

    static byte[] region(String name) {
        // A region block: the name in 32 bytes, then ints and floats; the 4f near the end is the
        // speed the alerts test expects.
        return bytes(text(name, 32), 1, 2, 3, 1, 500f, 10f, 1, 51f, -1f, 90f, 4f, 0, 0, 0);
    }

    /** Each alert type reaches the alert handler decoded as its own Alert class. */
    @Test
    public void alerts() throws Exception {
        // Type 384 is an error alert: after the header come 3, code 404, arg1 -5 and 6, then arg3
        // and arg4 as 32-byte text fields.
        send(cb(384, bytes(alertHeader(1, 2), 3, 404, -5, 6, text("disk full", 32), text("/data", 32))), ADDR, PORT);
        Object[] a = next(alerts);
        // The handler's type argument is the packet type.
        assertEquals(384, a[0]);
        AlertError e = (AlertError) a[1];
        assertEquals(77, e.senderID);
        assertEquals(1, e.alertID);
        assertEquals(2, e.alertType);
        assertEquals(404, e.code);
        assertEquals(-5, e.arg1);
        assertEquals("disk full", e.arg3);
        assertEquals("/data", e.arg4);

        // Type 385 is an HPx alarm: board 3, and new alarms 0x80000001, which stays positive only
        // when read into a long.
        send(cb(385, bytes(alertHeader(2, 1), 3, 0x80000001L, 0, 0)), ADDR, PORT);
        a = next(alerts);
        assertEquals(385, a[0]);
        assertEquals(3, ((AlertHPxAlarm) a[1]).boardID);
        assertEquals(0x80000001L, ((AlertHPxAlarm) a[1]).newAlarms);

        // A CPA block; cpaMetres 250 and tcpaSecs 42 follow its first eleven values.
        byte[] cpa = bytes(1, 2, 3, 1, 700f, 20f, 0, 0f, 0f, 180f, 6f, 250f, 42f, 0, 0, 0);
        // Type 386 is a logic alert: group 9, the name "boats", a flags int naming region-enter
        // and CPA, then those two blocks; no region-leave block is sent.
        send(cb(386, bytes(alertHeader(3, 0), 9, text("boats", 32), AlertLogicFlags.REGION_ENTER
                | AlertLogicFlags.CPA, region("harbour"), cpa)), ADDR, PORT);
        a = next(alerts);
        assertEquals(386, a[0]);
        AlertLogic l = (AlertLogic) a[1];
        assertEquals(9, l.groupID);
        assertEquals("boats", l.groupName);
        assertEquals("harbour", l.regionEnter.regionName);
        assertEquals(4f, l.regionEnter.speedMps, 0);
        // The region-leave block was not sent, yet it still yields an object, with an empty name.
        assertEquals("", l.regionLeave.regionName);
        assertEquals(250f, l.cpa.cpaMetres, 0);
        assertEquals(42f, l.cpa.tcpaSecs, 0);
    }

    @Test
    public void avInfo() throws Exception {
        // Type 339 holds address 0xc0a80a05, stream port 5004 and client port 50000, average
        // latency 1500 and maximum 4000, 17 dropped packets, capture time 5 µs, two intervals, and
        // then two per-process entries.
        send(cb(339, bytes(0xc0a80a05, (short) 5004, (short) 50000, 0, 0, 1500, 900, 4000, 2, 17, 0, 0, 0,
                1700000000, 5, 0, 0, (short) 3, (short) 2, 0, 0, 1, 12, 0, 0, 0, 0, 0, 0, 3, 4, 1, 0, 0, 0, 0, 0)),
                ADDR, PORT);
        AVInfo info = next(infos);
        // The address and the client port 50000 lie above the signed int and short ranges, so
        // these assertions check unsigned reads.
        assertEquals(0xc0a80a05L, info.address);
        assertEquals(5004, info.streamPort);
        assertEquals(50000, info.clientPort);
        assertEquals(1500, info.avgLatency);
        assertEquals(4000, info.maxLatency);
        assertEquals(17, info.droppedPackets);
        assertEquals(5, info.capTimeUsecs);
        assertEquals(2, info.numIntervals);
        // One procInfo entry per interval, so two here.
        assertEquals(2, info.procInfo.size());
        assertEquals(12, info.procInfo.get(0).intervalMsecs);
        assertEquals(3, info.procInfo.get(1).process);
        assertEquals(1, info.procInfo.get(1).procDroppedPackets);
    }

    /** After reset, alert handlers installed before it no longer fire. */
    @Test
    public void resetDropsTheAlertHandlers() throws Exception {
        // A separate server on ports 10 above the shared ones, so the class-wide handlers neither
        // see this alert nor get dropped by reset.
        RemoteServer rs = new RemoteServer(HB_ADDR, HB_PORT + 10);
        try {
            BlockingQueue<Alert> before = new LinkedBlockingQueue<>();
            BlockingQueue<Alert> after = new LinkedBlockingQueue<>();
            rs.installHandlerAlerts((time, address, port, type, alert) -> before.add(alert));
            // reset discards the first handler; the second handler is installed after it, and only
            // then is the group added.
            rs.reset();
            rs.installHandlerAlerts((time, address, port, type, alert) -> after.add(alert));
            rs.addSocket(ADDR, PORT + 10);
            send(cb(385, bytes(alertHeader(4, 1), 3, 1, 0, 0)), ADDR, PORT + 10);
            // Waiting on after first ensures the alert has been delivered before before is checked
            // for emptiness.
            assertEquals(4, next(after).alertID);
            assertTrue(before.isEmpty());
        } finally {
            rs.close();
        }
    }
}
