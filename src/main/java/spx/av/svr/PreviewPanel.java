package spx.av.svr;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

import spx.net.ImgRecvCanvas;
import spx.net.ImgRecvManager;
import spx.net.ImgRecvManager.ImgRecvChange;
import spx.net.ImgRecvStream;
import spx.net.ImgSendMngrInfo;
import spx.net.ImgSendStreamInfo;

/**
 * Shows the live preview picture of one stream: the image stream that the connected server
 * announces with this stream's number as its ID, received from the stream's preview address and
 * port.
 */
public class PreviewPanel extends StreamComponentPanel {

    private static final String COMPRESSED_MSG = "No preview (compressed)";

    private int streamNum = 0;

    private ImgRecvManager recvManager = null;

    /**
     * The announced stream being shown and its receiver, both null while there is none. They are
     * changed on the announcement threads, so only while holding this panel's lock.
     */
    private ImgSendStreamInfo streamInfo = null;
    private ImgRecvStream recvStream = null;

    private volatile boolean compressed = false;

    public PreviewPanel() {
        initComponents();
    }

    @Override
    protected void setStreamNumber(int streamNum) {
        this.streamNum = streamNum;
    }

    @Override
    protected void sync() {
        try {
            recvManager = new ImgRecvManager();
        } catch (UnknownHostException ex) {
            Logger.getLogger(PreviewPanel.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        ImgRecvManager.StreamFn streamFn = new ImgRecvManager.StreamFn() {
            @Override
            public void streamChange(ImgSendMngrInfo mngrInfo, ImgSendStreamInfo info, EnumSet<ImgRecvChange> flags) {
                showStream(mngrInfo, info, flags);
            }
        };
        recvManager.setCallbackNewStream(streamFn);
        recvManager.setCallbackChangeStream(streamFn);
        recvManager.setCallbackExpiredStream(new ImgRecvManager.StreamFn() {
            @Override
            public void streamChange(ImgSendMngrInfo mngrInfo, ImgSendStreamInfo info, EnumSet<ImgRecvChange> flags) {
                synchronized (PreviewPanel.this) {
                    if (info == streamInfo) {
                        closeStream();
                    }
                }
            }
        });
    }

    /**
     * Called by the source panel: while a compressed source format flows no preview can be made,
     * and the canvas says so instead.
     */
    public void setCompressed(boolean compressed) {
        if (compressed != this.compressed) {
            this.compressed = compressed;
            if (compressed) {
                canvas.blank();
            }
            canvas.setMessage(compressed ? COMPRESSED_MSG : null);
        }
    }

    /**
     * Closes the receivers.
     */
    public void disconnect() {
        closeStream();
        if (recvManager != null) {
            recvManager.close();
        }
    }

    private synchronized void showStream(ImgSendMngrInfo mngrInfo, ImgSendStreamInfo info, EnumSet<ImgRecvChange> flags) {
        if (info.id != streamNum || !mngrInfo.address.equals(remoteServer.getConnectedAddress())) {
            return;
        }
        if (recvStream == null) {
            final ImgRecvStream stream;
            try {
                stream = new ImgRecvStream(info);
            } catch (UnknownHostException ex) {
                Logger.getLogger(PreviewPanel.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
            stream.setImageChangeCallback(new ImgRecvStream.ImageFn() {
                @Override
                public void imageChange(InetAddress address, int port, int flags, int x, int y, int w, int h, boolean incomplete) {
                    if (incomplete) {
                        canvas.setError();
                    } else if (!compressed) {
                        // The stream type is in the first byte of the announced flags.
                        canvas.setData(stream.getBuffer(), stream.getWidth(), stream.getHeight(),
                                (int) (info.flags & 0xff), x, y, w, h);
                    }
                }
            });
            recvStream = stream;
            streamInfo = info;
            canvas.setEnabled(true);
        } else if (!flags.contains(ImgRecvChange.ChangePreviewAddress) && !flags.contains(ImgRecvChange.ChangePreviewPort)) {
            return;
        }
        // The receiver starts on the stream's own address; the preview comes on its preview address.
        recvStream.setAddress(info.previewAddress, info.previewPort);
    }

    private synchronized void closeStream() {
        if (recvStream != null) {
            recvStream.close();
            recvStream = null;
            streamInfo = null;
            canvas.blank();
            canvas.setEnabled(false);
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        canvas = new ImgRecvCanvas();

        setBorder(BorderFactory.createTitledBorder(null, "Preview", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11))); // NOI18N
        setLayout(new GridBagLayout());

        canvas.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        canvas.setPreferredSize(new Dimension(160, 120));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        add(canvas, gridBagConstraints);
    }// </editor-fold>

    // Variables declaration
    private ImgRecvCanvas canvas;
    // End of variables declaration
}
