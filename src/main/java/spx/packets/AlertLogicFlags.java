package spx.packets;

/**
 * Bits of AlertLogic.mask; each set bit means one more block follows in the message. The bits
 * combine, for example REGION_ENTER | CPA = 0x1001.
 */
public interface AlertLogicFlags
{

	public final static int REGION_ENTER = 0x1;         ///< Information for a plot which has just entered a region.				
	public final static int REGION_LEAVE = 0x2;         ///< Information for a plot which has just left a region.
	public final static int REGION_CREATED = 0x4;       ///< Information for a plot which has just created a region.
	public final static int REGION_LOST = 0x8;          ///< Information for a plot which has just lost a region.
	public final static int REGION_IN = 0x10;            ///< Information for a plot which is now in a region.
	public final static int REGION_WAS_FIRST_IN = 0x20;  ///< Information for a plot which was the first in a region.
	public final static int CPA = 0x1000;        ///< Information for the closest approach excursion.
}
