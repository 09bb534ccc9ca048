/*
 * Integer codes for video and audio sample formats, with a display-name map and checks for media
 * kind and compression. Video codes run from 0 to 13 and audio codes from 128 to 132. toString and
 * fromString go through the same unmodifiable map. isVideo, isAudio and isCompressed compare only
 * numeric ranges, so they give an answer for any int, known or not.
 */
package spx.av;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Format {
    public static final int Invalid = -1;
    public static final int RGB24 = 0;
    public static final int RGB32 = 1;
    public static final int YUY2 = 2;
    public static final int JPEG2000_LOSSY = 3;
    public static final int JPEG2000_LOSSLESS = 4;
    public static final int H264 = 5;
    public static final int WMV = 6;
    public static final int INTENSITY8 = 7;
    public static final int INTENSITY16 = 8;
    public static final int UINT32 = 9;
    public static final int R10G10B10 = 10;
    public static final int MPEG2 = 11;
    public static final int MP4 = 12;
    public static final int MJPG = 13;    
    
    /**
     * Audio codes begin at 128; isVideo and isAudio split all ints at this value.
     */
    public static final int PCM = 128;
    public static final int IEEE_FLOAT = 129;
    public static final int WMA = 130;
    public static final int WMA_LOSSLESS = 131;
    public static final int AAC = 132;
    
    /**
     * Holds no entry for Invalid, so toString(-1) gives "---".
     */
    private static final Map<Integer, String> map;
    static {
        Map<Integer, String> cmap = new HashMap<Integer, String>();
        cmap.put(RGB24, "RGB24");
        cmap.put(RGB32, "RGB32");
        cmap.put(YUY2, "YUY2");
        cmap.put(JPEG2000_LOSSY, "JPEG2000 Lossy");
        cmap.put(JPEG2000_LOSSLESS, "JPEG2000 Lossless");
        cmap.put(H264, "H264");
        cmap.put(WMV, "WMV");
        cmap.put(INTENSITY8, "8-bit Intensity");
        cmap.put(INTENSITY16, "16-bit Intensity");
        cmap.put(UINT32, "32-bit Data");
        cmap.put(R10G10B10, "10-bit RGB channels");
        cmap.put(MPEG2, "MPEG2");
        cmap.put(MP4, "MP4");
        cmap.put(MJPG, "Motion JPEG");
        
        cmap.put(PCM, "PCM Audio");
        cmap.put(IEEE_FLOAT, "IEEE Float");
        cmap.put(WMA, "WMA");
        cmap.put(WMA_LOSSLESS, "WMA Lossless");
        cmap.put(AAC, "AAC");
        
        map = Collections.unmodifiableMap(cmap);
    }
    
    public static String toString(int format) {
        
        if (map.containsKey(format)) {
            return map.get(format);
        }
        
        return "---";
    }
    
    
    /**
     * Matches against display names, not constant names: "JPEG2000 Lossy" finds 3,
     * "JPEG2000_LOSSY" finds nothing. A null or unknown name returns Invalid (-1).
     */
    public static int fromString(String format) {
        
        if (format != null) {
            for (Map.Entry<Integer, String> entry : map.entrySet()) {
                if (format.equals(entry.getValue())) {
                    return entry.getKey().intValue();
                }
            }
        }
        
        return Invalid;
    }
    
    public static boolean isVideo(int format) {
        // Any code below 128 counts as video, including Invalid (-1) and unlisted values such as
        // 50.
        return (format < PCM);
    }
    
    public static boolean isAudio(int format) {
        // The exact complement of isVideo, so every int is either video or audio.
        return (format >= PCM);
    }
    
    /**
     * True only for codes 3 to 6 (JPEG2000_LOSSY to WMV), 11 to 13 (MPEG2 to MJPG) and 130 to 132
     * (WMA to AAC); every other code gives false.
     */
    public static boolean isCompressed(int format) {
        return (JPEG2000_LOSSY <= format && format <= WMV) ||
                (MPEG2 <= format && format <= MJPG) ||
                (WMA <= format && format <= AAC);
    }
}
