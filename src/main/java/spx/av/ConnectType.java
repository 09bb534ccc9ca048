/*
 * Integer codes for the video and audio connection types, with toString giving a bracketed label
 * for each.
 */
package spx.av;

public class ConnectType {
    public static final int VIDEO_TUNER = 1;
    public static final int VIDEO_COMPOSITE = 2;
    public static final int VIDEO_SVIDEO = 3;
    public static final int VIDEO_RGB = 4;
    public static final int VIDEO_SERIAL_DIGITAL = 6;
    public static final int AUDIO_TUNER = 0x1000;
    public static final int AUDIO_LINE = 0x1001;
 
    /**
     * Maps each known code to its label through the switch; any other value, including 5 and the
     * gaps between 6 and 0x1000, gives "---".
     */
    public static String toString(int connectType){
        switch (connectType){
                case VIDEO_TUNER:
                    return "(Video Tuner)";
                case VIDEO_COMPOSITE:
                    return "(Composite)";
                case VIDEO_SVIDEO:
                    return "(SVideo)";
                case VIDEO_RGB:
                    return "(RGB)";
                case VIDEO_SERIAL_DIGITAL:
                    return "(SDI)";
                case AUDIO_TUNER:
                    return "(Audio Tuner)";
                case AUDIO_LINE:
                    return "(Audio Line)";
                default:
                    return "---"; 
            }    
    }
}
