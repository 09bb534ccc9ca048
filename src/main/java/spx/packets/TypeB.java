/*
 * Gives the message type codes of Type written in hex, plus codes Type lacks, such as PLOT_STATUS,
 * LICENSE_ENC, ERROR_DESC, CONFIG_FILE and every block from ALARM upward. The low four bits number
 * a code within its block and the higher bits pick the block, so 0x151 is member 1 of block 0x15.
 * Being a class rather than an interface, it declares each field public static final explicitly.
 */
package spx.packets;

/**
 * TypeB message type headers. Not all system can process type B headers.
 */
public class TypeB
{
	public static final int RADAR_CONFIG		= 0x101;
	public static final int RADAR_RETURN		= 0x102;
	public static final int NEXT_NAME			= 0x103;
	public static final int WINDOW_CONFIG		= 0x104;
	public static final int WINDOW_PATCHES		= 0x105;
	public static final int PARAM_LIST			= 0x106;
	public static final int ACK					= 0x107;
	public static final int HEARTBEAT			= 0x108;
	public static final int PIM_DATA			= 0x109;
	/**
	 * Hex numbering skips 0x10A to 0x10F, so TRACK_MIN opens a new block at 0x110, which is 272 in
	 * Type.
	 */
	public static final int TRACK_MIN			= 0x110;
	public static final int TRACK_NORM			= 0x111;
	public static final int TRACK_EXT			= 0x112;
	public static final int PLOT				= 0x113;
	public static final int TRACKER_STATUS		= 0x115;
	/**
	 * PLOT_STATUS at 0x116 (278) has no counterpart in Type, whose 0x11x block ends at
	 * TRACKER_STATUS.
	 */
	public static final int PLOT_STATUS			= 0x116;
	public static final int SR_MBR				= 0x120;
	public static final int SR_PAUSE			= 0x121;
	public static final int SR_FRAME			= 0x122;
	public static final int NET					= 0x130;
	public static final int NMEA				= 0x131;
	public static final int SERIAL				= 0x132;
	public static final int ADSB				= 0x133;
	public static final int AIS					= 0x134;
	public static final int HDLC_IFF			= 0x135;
	public static final int TOC					= 0x140;
	public static final int IMG_SND_MNGR_STATUS	= 0x150;
	public static final int IMAGE_CHUNK			= 0x151;
	public static final int METADATA			= 0x152;
	public static final int AV_INFO				= 0x153;
	public static final int AUDIO_CHUNK			= 0x154;
	public static final int METADATA_RAW		= 0x155;
	public static final int AV_TRACK			= 0x156;
	public static final int SIM_TARGET_LIST		= 0x160;
	public static final int LICENSE				= 0x170;
	/**
	 * LICENSE_ENC is member 1 of the 0x17x block, one above LICENSE, and exists only in this
	 * class.
	 */
	public static final int LICENSE_ENC			= 0x171;
	public static final int ALERT_ERROR			= 0x180;
	public static final int ALERT_HPX_ALARM		= 0x181;
	public static final int ALERT_LOGIC			= 0x182;
	public static final int DROPOUT				= 0x190;
	public static final int ASTERIX				= 0x1a0;
	public static final int ERROR				= 0x1b0;
	/**
	 * ERROR_DESC sits one above ERROR in the 0x1bx block; Type defines only ERROR at 432.
	 */
	public static final int ERROR_DESC			= 0x1b1;
	public static final int FILE				= 0x1c0;
	public static final int CONFIG_FILE			= 0x1c1;
	public static final int FLIGHT_PLAN			= 0x1d0;
	public static final int CHAN_SELECT			= 0x1e0;
	public static final int IMAGE_FILE			= 0x1f0;
	public static final int RECORD				= 0x200;
	public static final int CHAN_DB_CONFIG		= 0x210;
	public static final int JSON				= 0x220;
	public static final int LINK				= 0x230;
	public static final int CAMERA_POS			= 0x240;
	public static final int CAMERA_COMMAND		= 0x241;
	/**
	 * From ALARM at 0x250 (592) onward every code exists only in this class.
	 */
	public static final int ALARM				= 0x250;
	public static final int KAL					= 0x260;
	public static final int CHANGES				= 0x270;
	public static final int STROBE				= 0x280;
	public static final int PROJECT_HB			= 0x290; /// 656
	public static final int EXTENDED_HB			= 0x2a0; /// 672
	public static final int MONITOR_STATUS		= 0x2b0;
	/**
	 * PROJECT_GENERIC at 0x300 leaves the blocks 0x2c0 to 0x2f0 unused.
	 */
	public static final int PROJECT_GENERIC		= 0x300;
	public static final int EXTENDED_HB_DEP		= 0x310;
	public static final int INFODB				= 0x320;
	public static final int TEWA_STATUS			= 0x330;
	/**
	 * FR24_ADSB at 0x340 (832) is the highest code in either list.
	 */
	public static final int FR24_ADSB			= 0x340;
}
