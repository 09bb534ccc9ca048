/*
 * Exercises RemoteServer's TCP command channel against a scripted server on loopback. Scripted
 * writes a handshake line; then, for each command it reads, it records the text in received and
 * answers with the next scripted reply, so the indexes of received follow the order of the
 * client's writes, starting with the client's handshake message. The tests check how the cmd field
 * of the handshake decides the length prefix, that a bad handshake fails without spoiling the
 * client, and how replies, whether split or bracketed, become typed values.
 */
package spx.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** RemoteServer's command path against a scripted server on loopback. */
public class RemoteServerCommandTest {

    private RemoteServer rm;

    /**
     * Sends the handshake, then answers each command read with the next reply; a '|' in a reply
     * splits it into two writes with a pause between.
     */
    private static final class Scripted implements AutoCloseable {
        /**
         * Port 0 lets the system pick a free port, read back through port(); a backlog of 1 is
         * enough because only one client connects.
         */
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final List<String> received = new CopyOnWriteArrayList<>();

        Scripted(String handshake, String... replies) throws IOException {
            // The script runs on its own daemon thread so the test can drive the client meanwhile,
            // and a stuck script cannot keep the JVM alive.
            Thread t = new Thread(() -> {
                try (Socket s = listener.accept()) {
                    s.setTcpNoDelay(true);
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    out.write(handshake.getBytes(StandardCharsets.US_ASCII));
                    byte[] buf = new byte[1024];
                    for (String reply : replies) {
                        // One read is taken as one whole command; a read of 0 bytes or end of
                        // stream ends the script early.
                        int n = in.read(buf);
                        if (n <= 0) {
                            return;
                        }
                        received.add(new String(buf, 0, n, StandardCharsets.US_ASCII));
                        // Each '|'-separated piece is flushed and followed by a 100 ms pause, so
                        // the client has to put the reply together from separate reads.
                        for (String part : reply.split("\\|")) {
                            out.write(part.getBytes(StandardCharsets.US_ASCII));
                            out.flush();
                            Thread.sleep(100);
                        }
                    }
                    // After the last reply, this final read keeps the connection open until the
                    // client closes it or sends more.
                    in.read(buf);
                } catch (IOException | InterruptedException ex) {
                    // the client went away
                }
            });
            t.setDaemon(true);
            t.start();
        }

        int port() {
            return listener.getLocalPort();
        }

        @Override
        public void close() throws IOException {
            // Closing the listener does not close a socket it already accepted; that socket ends
            // when the client disconnects.
            listener.close();
        }
    }

    @Before
    public void setUp() throws IOException {
        rm = new RemoteServer("239.192.43.77", 47140);
    }

    @After
    public void tearDown() throws IOException {
        rm.close();
    }

    @Test
    public void handshakeFormsDecideTheLengthPrefix() throws Exception {
        // With cmd=1 the command is preceded by its length, counting the space after the number: "
        // get Obj Param" is 14 characters. With cmd=0, or no cmd field at all, the command goes
        // out bare.
        String[][] forms = {
            {"handshake patch=3 hb=1 cmd=1", "14 get Obj Param"},
            {"handshake patch=3 hb=1 cmd=0", "get Obj Param"},
            {"handshake patch=3 hb=1", "get Obj Param"},
        };
        for (String[] form : forms) {
            // Replies: ok() to the client's handshake message, then ok(v) to the get.
            try (Scripted server = new Scripted(form[0], "ok()", "ok(v)")) {
                rm.connect("127.0.0.1", server.port());
                assertTrue(rm.isConnected());
                assertEquals("v", rm.getRemoteParameterAsString("Obj", "Param"));
                assertTrue(server.received.get(0).matches("handshake msg=\\d+"));
                // form[0] is the assertion message, so a failure names the handshake form that
                // failed.
                assertEquals(form[0], form[1], server.received.get(1));
                // Disconnecting lets the same client connect to the next form's server.
                rm.disconnect();
            }
        }
    }

    @Test
    public void badHandshakeIsRefusedAndALaterConnectWorks() throws Exception {
        try (Scripted server = new Scripted("hello there")) {
            // This server's first line is not a handshake line, so connect throws.
            rm.connect("127.0.0.1", server.port());
            fail("connected to a server without a handshake");
        } catch (IOException ex) {
            assertEquals("Bad handshake", ex.getMessage());
        }
        assertFalse(rm.isConnected());
        // The same client connects normally afterwards, so a failed attempt does not block later
        // ones.
        try (Scripted server = new Scripted("handshake patch=0 hb=1 cmd=1", "ok()")) {
            rm.connect("127.0.0.1", server.port());
            assertTrue(rm.isConnected());
        }
    }

    @Test
    public void repliesAndTypedGetters() throws Exception {
        // Replies in order: ok to the handshake; two booleans, one with the prefix split off and
        // one split inside; a string holding brackets; two er replies; a non-integer boolean; a
        // hex long; an int; a float; a double; then the replies to the two sets.
        try (Scripted server = new Scripted("handshake patch=0 hb=1 cmd=1", "ok()",
                "6| ok(1)", "6 ok|(1)", "8 ok(a (b))", "er(unknown)", "er(unknown)", "ok(true)",
                "ok(0x1F)", "ok(-12)", "ok(2.5)", "ok(1.25)", "ok()", "er(refused)")) {
            rm.connect("127.0.0.1", server.port());
            // Length-prefixed replies arriving in pieces, and a value holding brackets.
            assertTrue(rm.getRemoteParameterAsBoolean("O", "P"));
            assertTrue(rm.getRemoteParameterAsBoolean("O", "P"));
            assertEquals("a (b)", rm.getRemoteParameterAsString("O", "P"));
            // er(...) reads as no value.
            assertNull(rm.getRemoteParameterAsString("O", "P"));
            // An er reply to an int getter gives 0.
            assertEquals(0, rm.getRemoteParameterAsInt("O", "P"));
            // Booleans must be integers; longs may be hex.
            assertFalse(rm.getRemoteParameterAsBoolean("O", "P"));
            assertEquals(31L, rm.getRemoteParameterAsLong("O", "P"));
            assertEquals(-12, rm.getRemoteParameterAsInt("O", "P"));
            assertEquals(2.5f, rm.getRemoteParameterAsFloat("O", "P"), 0);
            assertEquals(1.25, rm.getRemoteParameterAsDouble("O", "P"), 0);
            // Numbers go out in the same form whatever the user's locale.
            Locale locale = Locale.getDefault();
            Locale.setDefault(Locale.forLanguageTag("fa-IR"));
            try {
                // With fa-IR as the default locale, 1.23456f still goes out as 1.235, with '.' and
                // ASCII digits, and the ok() reply makes the call return true.
                assertTrue(rm.setRemoteParameter("O", "P", 1.23456f));
                // true is sent as 1, and the er(refused) reply makes the call return false.
                assertFalse(rm.setRemoteParameter("O", "P", true));
            } finally {
                Locale.setDefault(locale);
            }
            // Index 11 follows the handshake and the ten getters. " set O P 1.235" is 14
            // characters and " set O P 1" is 10.
            assertEquals("14 set O P 1.235", server.received.get(11));
            assertEquals("10 set O P 1", server.received.get(12));
        }
    }
}
