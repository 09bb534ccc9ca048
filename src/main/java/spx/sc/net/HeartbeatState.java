/*
 * Holds the values 0 to 3 for Heartbeat.state, which is read as one unsigned byte.
 */
package spx.sc.net;

/**
 * Heartbeat states
 * 
 * @see Heartbeat
 */
@SuppressWarnings("WeakerAccess")
public interface HeartbeatState {
    
    /**
     * Zero, which matches the field's default value.
     */
    public  static final int NOT_SET = 0;
    public  static final int INITIALISED = 1;
    public  static final int CONNECTED = 2;
    public  static final int DISCONNECTED = 3;
}
