package spx.utils;

import static org.junit.Assert.*;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

public class SysUtilsTest {

    @Test
    public void radarDisplayRefusesThisOs() {
        assertTrue(SysUtils.isLinux());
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
    public void queryStartProcStartsOnceAndReportsAMissingFile() throws Exception {
        Path dir = Files.createTempDirectory("sysutils");
        String name = "spxt" + ProcessHandle.current().pid();
        Files.copy(Paths.get("/bin/sleep"), dir.resolve(name));
        try {
            assertTrue(SysUtils.queryStartProc(name, dir.toString(), new String[] {"30"}));
            assertFalse("already running", SysUtils.queryStartProc(name, dir.toString(), new String[] {"30"}));
        } finally {
            ProcessHandle.allProcesses().filter(p -> p.info().command().orElse("").endsWith(name))
                    .forEach(ProcessHandle::destroy);
            Files.delete(dir.resolve(name));
            Files.delete(dir);
        }
        try {
            SysUtils.queryStartProc(name + "x", dir.toString());
            fail("no FileNotFoundException");
        } catch (FileNotFoundException e) {
            assertTrue(e.getMessage().contains(name + "x"));
        }
    }
}
