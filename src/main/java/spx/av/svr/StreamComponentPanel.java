package spx.av.svr;

import spx.net.RemoteServer;
import spx.utils.ComponentPanel;

public abstract class StreamComponentPanel extends ComponentPanel {
    /**
     * These defaults hold until setup is called.
     */
    protected boolean isWindows = true;
    protected boolean isLinux   = false;

    /**
     * The stream number is set before the base setup runs. Any platform other than exactly
     * "Windows" counts as Linux, and a null platform throws.
     */
    public void setup (RemoteServer rm, int streamNum, String platform) {
        setStreamNumber (streamNum);
        setup (rm);

        if (platform.equals ("Windows")) {
            isWindows = true;
            isLinux   = false;
        }
        else {
            isWindows = false;
            isLinux   = true;
        }
    }
    
    /** 
     * Sets the number of the stream this component belongs to.
     * 
     * @param streamNum the stream number
     */
    protected abstract void setStreamNumber (int streamNum);
}
