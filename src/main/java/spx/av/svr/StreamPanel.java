package spx.av.svr;

/**
 * Base of the stream tabs that StreamsPanel holds, one per stream the server reports.
 */
public abstract class StreamPanel extends StreamComponentPanel {

    /**
     * Stops everything in the tab that polls or listens; called when the server is disconnected.
     */
    public abstract void disconnect();

    /**
     * Passes on the server's priority scheme (Svr.PriorityScheme).
     */
    public abstract void setPriorityScheme(int priorityScheme);
}
