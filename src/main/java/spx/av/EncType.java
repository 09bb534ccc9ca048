/*
 * Integer codes for encoder types, with a fixed code-to-name map used both ways by toString and
 * fromString.
 */
package spx.av;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EncType {
    public static final int Auto=-1;
    public static final int Invalid=0;
    public static final int Null=1;
    public static final int WMV=2;
    public static final int MediaFoundation=3;
    public static final int Matrox=4;
    public static final int Nvidia=5;
    public static final int WMA=18;
    public static final int AAC=19;
    
    /**
     * Built once in the static block and wrapped unmodifiable, so the name table cannot change at
     * run time.
     */
    private static final Map<Integer, String> map;
    static {
        Map<Integer, String> cmap = new HashMap<Integer, String>();
        cmap.put(Auto, "Auto");
        cmap.put(Invalid, "Invalid");
        cmap.put(Null, "Null");
        cmap.put(WMV, "WMV");
        cmap.put(MediaFoundation, "MediaFoundation");
        cmap.put(Matrox, "Matrox");
        cmap.put(Nvidia, "Nvidia");
        cmap.put(WMA, "WMA");
        cmap.put(AAC, "AAC");
        map = Collections.unmodifiableMap(cmap);
    }
    
    public static String toString(int encType) {
        
        // Codes not in the map give "---" rather than null.
        if (map.containsKey(encType)) {
            return map.get(encType);
        }
        
        return "---";
    }
    
    /**
     * Searches the map values with a case-sensitive equals, so "WMV" matches but "wmv" does not. A
     * null or unknown name returns Invalid (0), the same code that the name "Invalid" maps to.
     */
    public static int fromString(String encType) {
        
        if (encType != null) {
            for (Map.Entry<Integer, String> entry : map.entrySet()) {
                if (encType.equals(entry.getValue())) {
                    return entry.getKey().intValue();
                }
            }
        }
        
        return Invalid;
    }
}
