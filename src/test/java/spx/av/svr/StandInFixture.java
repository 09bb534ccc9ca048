package spx.av.svr;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.JFrame;

import org.junit.rules.ExternalResource;

import spx.net.RemoteServer;
import standin.AvServer;

/**
 * Test rule: the stand-in AV server in-process, a RemoteServer connected to it as the program
 * connects, and a frame to own panels and dialogs. Arguments "Obj.Param=value" override the data.
 */
class StandInFixture extends ExternalResource {
    private static final String HB_PORT = "47311";
    private final String[] overrides;
    AvServer server;
    RemoteServer remote;
    JFrame frame;

    StandInFixture(String... overrides) {
        this.overrides = overrides;
    }

    @Override
    protected void before() throws Throwable {
        String[] args = new String[4 + overrides.length];
        System.arraycopy(new String[] {"--port", "0", "--hb-port", HB_PORT}, 0, args, 0, 4);
        System.arraycopy(overrides, 0, args, 4, overrides.length);
        server = AvServer.start(args);
        remote = new RemoteServer(null, Integer.parseInt(HB_PORT));
        remote.connect("127.0.0.1", server.port());
        frame = Gui.onEdt(() -> new JFrame("test"));
    }

    @Override
    protected void after() {
        try {
            Gui.closeAll();
            remote.close();
            server.close();
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /** The value the stand-in holds (what a get of it answers). */
    String value(String obj, String param) {
        return server.get(obj, param);
    }

    /** Waits (at most 5 s) until cond, checked on the EDT, holds. */
    static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        assertTrue("timed out waiting for " + what, Gui.waitFor(cond, 5000));
    }

    /** The showing window of the type, once one shows. */
    static <T extends Window> T showing(Class<T> type) throws Exception {
        waitFor(type.getSimpleName() + " to show", () -> Gui.window(type) != null);
        return Gui.onEdt(() -> Gui.window(type));
    }

    /** A private field of a panel or dialog, where the program gives no public path. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
