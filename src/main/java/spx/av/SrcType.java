package spx.av;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SrcType {

	/**
	 * One table serves both directions, so every name must stay unique; with duplicates fromString
	 * would return whichever key HashMap iteration meets first.
	 */
	static private final Map<Integer, String> map;

	/**
	 * Invalid source.
	 */
	static public final int Invalid = 0;

	/**
	 * Get source from DirectShow directly.
	 */
	static public final int DirectShow = 0x00000002;

	/**
	 * Get source from Microsoft Media Foundation via live source.
	 */
	static public final int MediaFoundation = 0x00000003;

	/**
	 * Acquire source from Matrox device
	 */
	static public final int Matrox = 0x00000004;

	/**
	 * Acquire source from screen (ie. take screenshots)
	 */
	static public final int Screen = 0x00000006;

	/**
	 * Generate fake source.
	 */
	static public final int Test = 0x00000007;

	/**
	 * Acquire source from file.
	 */
	static public final int File = 0x00000008;

	/**
	 * Acquire source via Video4Linux from device (eg. /dev/video1).
	 */
	static public final int V4L = 0x00000009;

	/**
	 * Condor source
	 */
	static public final int Condor = 10;

	/**
	 * Digital Video Port.
	 */
	static public final int DVP = 11;

	/**
	 * RTSP
	 */
	static public final int RTSP = 12;

	/**
	 * Network
	 */
	static public final int Net = 13;

	/**
	 * File (MediaFoundation)
	 */
	static public final int FileMF = 14;

	static {
		Map<Integer, String> cmap = new HashMap<>();
		cmap.put(Invalid, "Invalid");
		cmap.put(DirectShow, "DirectShow");
		cmap.put(MediaFoundation, "MediaFoundation");
		cmap.put(Matrox, "Matrox");
		cmap.put(Screen, "Screen");
		cmap.put(Test, "Test");
		cmap.put(File, "File");
		cmap.put(V4L, "Video4Linux");
		cmap.put(Condor, "Condor");
		cmap.put(DVP, "DVP");
		cmap.put(RTSP, "RTSP");
		cmap.put(Net, "Network");
		cmap.put(FileMF, "File (MediaFoundation)");
		// Wrapped read-only once filled; nothing writes it after class initialisation.
		map = Collections.unmodifiableMap(cmap);
	}

	/**
	 * Codes with no entry, e.g. 1 or 5, give "---", which fromString turns into Invalid.
	 */
	static public String toString(int srcType) {
		if (map.containsKey(srcType)) {
			return map.get(srcType);
		} else {
			return "---";
		}
	}

	static public int fromString(String srcType) {
		if (srcType != null) {
			// Linear scan over the entries; null or unmatched names give Invalid (0).
			for (Map.Entry<Integer, String> entry : map.entrySet()) {
				if (srcType.equals(entry.getValue())) {
					return entry.getKey();
				}
			}
		}
		return Invalid;
	}
}
