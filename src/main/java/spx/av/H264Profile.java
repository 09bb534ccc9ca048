/*
 * Integer codes for the H.264 profiles Baseline, Main and High, converted to and from names
 * through one unmodifiable map.
 */
package spx.av;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class H264Profile {
    public static final int Invalid = -1;
    public static final int Baseline = 0;
    public static final int Main = 1;
    public static final int High = 2;
    
    /**
     * Invalid is left out of the map, so only the three profiles round-trip through toString and
     * fromString.
     */
    private static final Map<Integer, String> map;
    static {
        Map<Integer, String> cmap = new HashMap<Integer, String>();
        cmap.put(Baseline, "Baseline");
        cmap.put(Main, "Main");
        cmap.put(High, "High");       
        map = Collections.unmodifiableMap(cmap);
    }
    
    public static String toString(int h264Profile) {

            // A code outside 0 to 2 gives "---".
            if (map.containsKey(h264Profile)) {
                return map.get(h264Profile);
            }

            return "---";
        }

        /**
         * Exact, case-sensitive match on the profile name; null or any other string gives Invalid
         * (-1).
         */
        public static int fromString(String h264Profile) {

            if (h264Profile != null) {
                for (Map.Entry<Integer, String> entry : map.entrySet()) {
                    if (h264Profile.equals(entry.getValue())) {
                        return entry.getKey().intValue();
                    }
                }
            }

            return Invalid;
        }   
}
