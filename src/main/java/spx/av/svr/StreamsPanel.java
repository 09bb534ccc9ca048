/*
 * Builds the stream tabs when connect is called. connect reads the encoder and test stream counts
 * from the server object "Svr" and creates a panel for each stream. Each tab is titled with the
 * stream name read from the server, and each panel is then set up. The priority scheme is stored
 * and pushed to every stream panel at connect and again on each change. disconnect tears down all
 * panels and hides the empty tab pane. The panel list and the tab pane are each guarded by their
 * own lock.
 */
package spx.av.svr;

import java.awt.Font;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.JTabbedPane;

import spx.utils.ComponentPanel;

/**
 * Shows one tab per encoder stream and then one per test stream that the server reports.
 */
public class StreamsPanel extends ComponentPanel {
    private static final String SVR_OBJ = "Svr";
    
    private static final String NUM_STREAM_ENC_CMD = "NumStreamEnc";

    private static final String NUM_STREAM_TEST_CMD = "NumStreamTest";

    private static final String STREAM_NAME_CMD = "StreamName";

    /**
     * Last scheme set, 0 until a call arrives. It is kept so that panels created by a later
     * connect start with the current value.
     */
    private int priorityScheme = 0;

    private final JTabbedPane streamTabs = new JTabbedPane();

    private final LinkedList<StreamPanel> streams = new LinkedList<StreamPanel>();

    /** Creates new form StreamsPanel */
    public StreamsPanel() {
        initComponents();

        synchronized (streamTabs) {
            streamTabs.setFont(new Font("Segoe UI", Font.PLAIN, 11));
            add(streamTabs);
            // The tab pane stays hidden until connect finds at least one stream.
            streamTabs.setVisible(false);
        }
    }


    public void setTabTitle(int tabIndex, String title) {
        synchronized (streamTabs) {
            // An index at or beyond the current tab count is ignored rather than passed to the tab
            // pane.
            if (streamTabs.getTabCount() > tabIndex) {
                streamTabs.setTitleAt(tabIndex, title);
            }
        }
    }

    public void connect(String platform) {
        int numEncStreams = remoteServer.getRemoteParameterAsInt(SVR_OBJ, NUM_STREAM_ENC_CMD);

        for (int i = 0; i < numEncStreams; i++) {
            // Each encoder panel gets this container as well as its stream number.
            addStream(new StreamEncPanel(this, i), "StreamEnc", i, platform);
        }

        // Test stream tabs follow, so an encoder stream's tab index is its stream number.
        int numTestStreams = remoteServer.getRemoteParameterAsInt(SVR_OBJ, NUM_STREAM_TEST_CMD);

        for (int i = 0; i < numTestStreams; i++) {
            addStream(new StreamTestPanel(), "StreamTest", i, platform);
        }

        synchronized (streams) {
            for (StreamPanel s : streams) {
                s.setPriorityScheme(priorityScheme);
            }
        }

        // With no streams the tab pane stays hidden.
        if (numEncStreams + numTestStreams > 0) {
            synchronized (streamTabs) {
                streamTabs.setVisible(true);
            }
        }

        revalidate();
        repaint();
    }

    private void addStream(StreamPanel stream, String streamObjName, int streamNum, String platform) {
        // Stream 2 reads its name from object "<streamObjName>-2". Tabs are appended in stream
        // order.
        String streamName = remoteServer.getRemoteParameterAsString(String.format("%s-%d", streamObjName, streamNum), STREAM_NAME_CMD);
        synchronized (streams) {
            streams.add(stream);
        }
        // The tab is added before setup runs, so the panel is already in the pane when it first
        // reads from the server.
        synchronized (streamTabs) {
            streamTabs.addTab(streamName, stream);
        }
        stream.setup(remoteServer, streamNum, platform);
    }

    public void disconnect() {
        synchronized (streams) {
            for (StreamPanel s : streams) {
                s.disconnect();
            }
            // Clearing the list means a later connect starts from an empty list and does not keep
            // panels that were already disconnected.
            streams.clear();
        }

        synchronized (streamTabs) {
            streamTabs.removeAll();

            streamTabs.setVisible(false);
        }

        revalidate();
        repaint();
    }

    public void setPriorityScheme(int priorityScheme) {
        this.priorityScheme = priorityScheme;

        synchronized (streams) {
            for (StreamPanel s : streams) {
                s.setPriorityScheme(priorityScheme);
            }
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        setAlignmentY(0.0F);
        setFont(new Font("Segoe UI", Font.PLAIN, 11));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }// </editor-fold>
}
