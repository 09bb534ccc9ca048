/*
 * Video standard codes, each a distinct single bit, with a fixed code-to-name table that converts
 * in both directions; names match the constant identifiers exactly, and Invalid is returned when
 * text cannot be matched.
 */
package spx.av;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Video Standard.
 */
public class VideoStandard {

	/**
	 * Filled once in the static block and wrapped unmodifiable; every name is distinct, so the
	 * reverse scan in fromString finds at most one match whatever the HashMap iteration order.
	 */
	static private final Map<Integer, String> map;

	/**
	 * All 32 bits set, i.e. -1 as an int; it is not a key in the map, so toString(Invalid) gives
	 * "---".
	 */
	static public final int Invalid = 0xFFFFFFFF;

	/* Analog */
	static public final int NTSC_M = 0x00000001;	/**< \c NTSC-(U.S.) */
	static public final int NTSC_M_J = 0x00000002;	/**< \c NTSC-Japan */
	static public final int NTSC_433 = 0x00000004;	/**< \c NTSC-443 */
	/**
	 * No constant uses bits 0x08 or 0x40, so the analog codes are not a contiguous bit run.
	 */
	static public final int PAL_B = 0x00000010;		/**< \c PAL-B */
	static public final int PAL_D = 0x00000020;		/**< \c PAL-D */
	static public final int PAL_H = 0x00000080;		/**< \c PAL-H */
	static public final int PAL_I = 0x00000100;		/**< \c PAL-I */
	static public final int PAL_M = 0x00000200;		/**< \c PAL-M */
	static public final int PAL_N = 0x00000400;		/**< \c PAL-N */
	static public final int PAL_60 = 0x00000800;	/**< \c PAL-60 */
	static public final int SECAM_B = 0x00001000;	/**< \c Secam-B */
	static public final int SECAM_D = 0x00002000;	/**< \c Secam-D */
	static public final int SECAM_G = 0x00004000;	/**< \c Secam-G */
	static public final int SECAM_H = 0x00008000;	/**< \c Secam-H */
	static public final int SECAM_K = 0x00010000;	/**< \c Secam-K */
	static public final int SECAM_K1 = 0x00020000;	/**< \c Secam-K1 */
	static public final int SECAM_L = 0x00040000;	/**< \c Secam-L */
	static public final int SECAM_L1 = 0x00080000;	/**< \c Secam-L' */
	static public final int PAL_N_COMBO = 0x00100000;	/**< \c PAL-N_COMBO */

	/* Digital */
	static public final int DIG_720P = 0x00200000;		/**< \c DIG_720P */
	/**
	 * Digital standards continue the same bit sequence above PAL_N_COMBO, from 0x00200000 through
	 * 0x01000000.
	 */
	static public final int DIG_720P50 = 0x00400000;	/**< \c DIG_720P50 */
	static public final int DIG_1080I = 0x00800000;		/**< \c DIG_1080I */
	static public final int DIG_1080P = 0x01000000;		/**< \c DIG_1080P */

	static {
		Map<Integer, String> cmap = new HashMap<>();
		cmap.put(NTSC_M, "NTSC_M");
		cmap.put(NTSC_M_J, "NTSC_M_J");
		cmap.put(NTSC_433, "NTSC_433");
		cmap.put(PAL_B, "PAL_B");
		cmap.put(PAL_D, "PAL_D");
		cmap.put(PAL_H, "PAL_H");
		cmap.put(PAL_I, "PAL_I");
		cmap.put(PAL_M, "PAL_M");
		cmap.put(PAL_N, "PAL_N");
		cmap.put(PAL_60, "PAL_60");
		cmap.put(SECAM_B, "SECAM_B");
		cmap.put(SECAM_D, "SECAM_D");
		cmap.put(SECAM_G, "SECAM_G");
		cmap.put(SECAM_H, "SECAM_H");
		cmap.put(SECAM_K, "SECAM_K");
		cmap.put(SECAM_K1, "SECAM_K1");
		cmap.put(SECAM_L, "SECAM_L");
		cmap.put(SECAM_L1, "SECAM_L1");
		cmap.put(PAL_N_COMBO, "PAL_N_COMBO");
		cmap.put(DIG_720P, "DIG_720P");
		cmap.put(DIG_720P50, "DIG_720P50");
		cmap.put(DIG_1080I, "DIG_1080I");
		cmap.put(DIG_1080P, "DIG_1080P");
		map = Collections.unmodifiableMap(cmap);
	}

	/**
	 * Only exact single codes are found: an OR of flags such as PAL_B | PAL_D (0x30) is not a key
	 * and yields "---".
	 */
	static public String toString(int videoStandard) {
		if (map.containsKey(videoStandard)) {
			return map.get(videoStandard);
		} else {
			return "---";
		}
	}

	/**
	 * Linear, case-sensitive scan over the 23 entries; "PAL_60" returns 0x800, while "pal_60",
	 * null or any unknown name returns Invalid.
	 */
	static public int fromString(String videoStandard) {
		if (videoStandard != null) {
			for (Map.Entry<Integer, String> entry : map.entrySet()) {
				if (videoStandard.equals(entry.getValue())) {
					return entry.getKey();
				}
			}
		}
		return Invalid;
	}
}
