/*
 * Integer codes for GOP frame-pattern types, with a name map used by toString and by fromString.
 */
package spx.av;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GopType {
	public static final int Invalid=-1;
	public static final int IP=0;
        public static final int IBP=1;
        public static final int IBBP=2;
        public static final int IBBrBP=3;
        
        /**
         * Has no entry for Invalid, so Invalid converts to "---" and back only through the
         * fallback paths.
         */
        private static final Map<Integer, String> map;
        static {
            Map<Integer, String> cmap = new HashMap<Integer, String>();
            cmap.put(IP, "IP");
            cmap.put(IBP, "IBP");
            cmap.put(IBBP, "IBBP");
            cmap.put(IBBrBP, "IBBrBP");
            map = Collections.unmodifiableMap(cmap);
        }
        
        public static String toString(int gopType) {

            // Unknown codes, including Invalid, give "---".
            if (map.containsKey(gopType)) {
                return map.get(gopType);
            }

            return "---";
        }

        /**
         * Scans the map for an exact, case-sensitive name match; null, "---" or any other unknown
         * name returns Invalid (-1).
         */
        public static int fromString(String gopType) {

            if (gopType != null) {
                for (Map.Entry<Integer, String> entry : map.entrySet()) {
                    if (gopType.equals(entry.getValue())) {
                        return entry.getKey().intValue();
                    }
                }
            }

            return Invalid;
        }        
}
