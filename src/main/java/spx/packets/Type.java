/*
 * Lists message type codes as decimal int constants, grouped in blocks that start on multiples of
 * 16. Each value equals the hex code of the same name in TypeB, so 257 here is 0x101 there and
 * both name the same message. Interface fields are implicitly public, static and final.
 */
package spx.packets;

/**
 * A list of unique type definitions.
 *
 */
public interface Type
{
	/** Indicates that no defined type is in the <tt>type</tt> field. */
	static final int	NONE				= 0;

	/**
	 * The codes from 257 to 265 run consecutively; 257 is 0x101, the first code of the 0x100
	 * block.
	 */
	static final int	RADAR_CONFIG		= 257;
	static final int	RADAR_RETURN		= 258;
	static final int	NEXT_NAME			= 259;
	static final int	WINDOW_CONFIG		= 260;
	static final int	WINDOW_PATCHES		= 261;
	static final int	PARAM_LIST			= 262;
	static final int	ACK					= 263;
	static final int	HEARTBEAT			= 264;
	static final int	PIM_DATA			= 265;

	static final int	TRACK_MIN			= 272;
	static final int	TRACK_NORM			= 273;
	static final int	TRACK_EXT			= 274;
	static final int	PLOT				= 275;
	/**
	 * 276 is skipped, so TRACKER_STATUS at 277 matches 0x115; TypeB gives 0x116 (278) to
	 * PLOT_STATUS, which has no constant in this interface.
	 */
	static final int	TRACKER_STATUS		= 277;

	static final int	SR_MBR				= 288;
	static final int	SR_PAUSE			= 289;
	static final int	SR_FRAME			= 290;

	static final int	NET					= 304;
	static final int	NMEA				= 305;
	static final int	SERIAL				= 306;
	static final int	ADSB				= 307;
	static final int	AIS					= 308;
	static final int	HDLC_IFF			= 309;

	static final int	TOC					= 320;
	static final int	IMG_SND_MNGR_STATUS	= 336;
	static final int	IMAGE_CHUNK			= 337;
	static final int	METADATA			= 338;
	static final int	AV_INFO				= 339;
	static final int	AUDIO_CHUNK			= 340;
	static final int	METADATA_RAW		= 341;
	static final int	AV_TRACK			= 342;

	static final int	SIM_TARGET_LIST		= 352;
	static final int	LICENSE				= 368;

	static final int	ALERT_ERROR			= 384;
	static final int	ALERT_HPX_ALARM		= 385;
	static final int	ALERT_LOGIC			= 386;

	static final int	DROPOUT				= 400;

	static final int	ASTERIX				= 416;

	static final int	ERROR				= 432;

	static final int	FILE				= 448;
	static final int	FLIGHT_PLAN			= 464;

	static final int	CHAN_SELECT			= 480;

	static final int	IMAGE_FILE			= 496;
	static final int	RECORD				= 512;

	static final int	CHAN_DB_CONFIG		= 528;
	static final int	JSON				= 544;

	static final int	LINK				= 560;

	static final int	CAMERA_POS			= 576;
	/**
	 * CAMERA_COMMAND at 577 (0x241) is the highest code listed here, while TypeB carries on with
	 * further blocks up to 0x340.
	 */
	static final int	CAMERA_COMMAND		= 577;
}
