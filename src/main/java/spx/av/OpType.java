/*
 * Integer codes identifying filter kinds, with no lookup or conversion methods; NONE is 0, and the
 * second-lowest byte of each code names its category: 0x00 sources, 0x01 encoders, 0x02 decoders,
 * 0x03 display, 0x04 sound, 0x05 network and other processing, 0x06 network processor.
 */
package spx.av;

/**
 * Types of audio/video filters.
 */
public class OpType {

	/**
	 * Null must be 0
	 */
	static public final int NONE = 0;

	/**
	 * Sources
	 */
	static public final int SRC_DSHOW = 0x00000001;
	static public final int SRC_MF = 0x00000002;
	static public final int SRC_MATROX = 0x00000003;
	static public final int SRC_SCREEN_MS = 0x00000004;
	static public final int SRC_SCREEN_X11 = 0x00000005;
	static public final int SRC_NET = 0x00000006;
	static public final int SRC_FILE = 0x00000007;
	static public final int SRC_TEST = 0x00000008;

	/**
	 * Video Encoder filters
	 */
	static public final int PROC_ENC_WMV = 0x00000101;
	static public final int PROC_ENC_MF = 0x00000102;
	static public final int PROC_ENC_NV = 0x00000103;
	static public final int PROC_ENC_MATROX = 0x00000104;

	/**
	 * Audio Encoder filters
	 */
	static public final int PROC_ENC_WMA = 0x00000181;
	/**
	 * Audio encoders share category byte 0x01 with video encoders but number from 0x81 in the low
	 * byte, so PROC_ENC_AAC (0x0182) and PROC_ENC_MF (0x0102) differ only in bit 0x80.
	 */
	static public final int PROC_ENC_AAC = 0x00000182;

	/**
	 * Decoder filters
	 */
	static public final int PROC_DEC_WMV = 0x00000201;
	static public final int PROC_DEC_MF = 0x00000202;
	static public final int PROC_DEC_MATROX = 0x00000203;

	/**
	 * Audio Decoder filters
	 */
	static public final int PROC_DEC_WMA = 0x00000281;
	static public final int PROC_DEC_AAC = 0x00000282;

	/**
	 * Display Filters
	 */
	static public final int PROC_DISP_MS = 0x00000301;
	static public final int PROC_DISP_MS_D3D = 0x00000302;
	static public final int PROC_DISP_MS_NV = 0x00000303;
	/**
	 * The display category likewise splits at low byte 0x81, which places X11 apart from the three
	 * entries numbered from 0x01.
	 */
	static public final int PROC_DISP_X11 = 0x00000381;

	/**
	 * Audio Display Filters
	 */
	static public final int PROC_SOUND_MS = 0x00000401;
	static public final int PROC_SOUND_X11 = 0x00000481;

	/**
	 * Network
	 */
	static public final int PROC_NET_SEND = 0x00000501;
	static public final int PROC_INFO_REPORTER = 0x00000502;

	/**
	 * Some "other stuff"..
	 */
	static public final int PROC_SELECTOR = 0x00000503;
	/**
	 * These continue category 0x05 after the two network entries rather than opening a new
	 * category.
	 */
	static public final int PROC_RECORD = 0x00000504;
	static public final int PROC_SUB_SAMPLE = 0x00000505;
	static public final int PROC_BITMAP = 0x00000506;

	/**
	 * Network processor
	 */
	static public final int PROC_NETWORK = 0x00000601;

}
