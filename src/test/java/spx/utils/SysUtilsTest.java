package spx.utils;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SysUtilsTest {

    @Test
    public void radarDisplayRefusesThisOs() {
        assertTrue(SysUtils.isLinux());
        assertFalse(SysUtils.isWindows());
        try {
            Class.forName("spx.graphics.RadarDisplay");
            fail("RadarDisplay loaded on Linux");
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause() instanceof UnsupportedOperationException);
        } catch (ClassNotFoundException e) {
            fail(e.toString());
        }
    }

    @Test
    public void queryStartProcAndRdcStartOnceAndReportAMissingFile() throws Exception {
        Path dir = Files.createTempDirectory("sysutils");
        String name = "spxt" + ProcessHandle.current().pid();
        Files.copy(Paths.get("/bin/sleep"), dir.resolve(name));
        try {
            assertTrue(SysUtils.queryStartProc(name, dir.toString(), new String[] {"30"}));
            assertFalse("already running", SysUtils.queryStartProc(name, dir.toString(), new String[] {"30"}));
            end(name);
            assertTrue("started again once ended", SysUtils.queryStartProc(name, dir.toString(), new String[] {"30"}));
            end(name);
            SysUtils.queryStartRDC(dir.resolve(name).toString(), new String[] {"30"}, 1000);
            assertEquals("started by queryStartRDC", 1, children(name).size());
        } finally {
            children(name).forEach(ProcessHandle::destroy);
            Files.delete(dir.resolve(name));
        }
        Path bad = Files.createFile(dir.resolve(name + "bad"), PosixFilePermissions.asFileAttribute(
                PosixFilePermissions.fromString("rwx------")));
        try {
            SysUtils.queryStartProc(bad.getFileName().toString(), dir.toString());
            fail("a file that is no program started");
        } catch (FileNotFoundException e) {
            fail(e.toString());
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Failed to start process"));
        } finally {
            Files.delete(bad);
            Files.delete(dir);
        }
        try {
            SysUtils.queryStartProc(name + "x", dir.toString());
            fail("no FileNotFoundException");
        } catch (FileNotFoundException e) {
            assertTrue(e.getMessage().contains(name + "x"));
        }
        try {
            SysUtils.queryStartRDC("spxt-nowhere");
            fail("no FileNotFoundException");
        } catch (FileNotFoundException e) {
            assertTrue(e.getMessage().contains("spxt-nowhere"));
        }
    }

    @Test
    public void windowHandlesOfAShownFrameAndItsCanvas() throws Exception {
        JFrame frame = new JFrame();
        Canvas canvas = new Canvas();
        frame.add(canvas);
        frame.setSize(100, 100);
        try {
            SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
            SysUtils.flushMessageQueue();
            long first = SysUtils.getJFrameWindowHandle(frame);
            long canvasHandle = SysUtils.getCanvasWindowHandle(canvas);
            assertNotEquals(0, first);
            assertNotEquals(0, canvasHandle);
            assertNotEquals(first, canvasHandle);
            // X11 keeps a window that is only unmapped; hidden by dispose, the frame gets a new one.
            SwingUtilities.invokeAndWait(() -> {
                frame.dispose();
                frame.setVisible(true);
            });
            long second = SysUtils.getJFrameWindowHandle(frame);
            assertNotEquals(0, second);
            assertNotEquals(first, second);
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    private static void end(String name) throws Exception {
        for (ProcessHandle p : children(name)) {
            p.destroyForcibly();
            p.onExit().get();
        }
    }

    private static List<ProcessHandle> children(String name) {
        return ProcessHandle.current().children().filter(p -> p.info().command().orElse("").endsWith(name))
                .collect(Collectors.toList());
    }
}
