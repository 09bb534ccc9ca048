package spx.av;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BarGraphTest {

    /** The repaint timer runs on a daemon thread, so a graph never keeps the JVM alive. */
    @Test
    public void timerThreadIsADaemon() throws Exception {
        assertTrue(LineGraphTest.timerRunsOnDaemon(new BarGraph(), BarGraph.class));
    }
}
