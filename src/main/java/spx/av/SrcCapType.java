/*
 * Source-capture codes with display names; toString returns "---" for any code without a case,
 * such as 4, which lies between MediaFoundation and Screen.
 */
package spx.av;

public class SrcCapType {
	static public final int None = 0x00000000;
	static public final int Matrox = 0x00000001;
	static public final int DirectShow = 0x00000002;
	static public final int MediaFoundation = 0x00000003;
	static public final int Screen = 0x00000005;

	static public String toString(int srcCapType) {
		switch (srcCapType) {
			case None: return "None";
			case Matrox: return "Matrox";
			case DirectShow: return "Direct Show";
			case MediaFoundation: return "Media Foundation";
			case Screen: return "Screen";
		}
		return "---";
	}
}
