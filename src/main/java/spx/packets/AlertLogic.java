package spx.packets;

import java.nio.ByteBuffer;

import spx.utils.StringUtils;

public class AlertLogic extends Alert
{
	// [UInt32]					groupID;			///< The group id that identifies these plots. ( taken from Scan structure )
	// [String]	groupName;		///< The group name.     ( taken from Scan structure )
	// [UInt32]					flags;				///< See enum T_SPxAlertLogicFlag for values.

	// [T_AlertLogicRegionInfo] regionEntered;		///< Information for a plot which has just entered a region.				
	// [T_AlertLogicRegionInfo] regionLeft;			///< Information for a plot which has just left a region.
	// [T_AlertLogicRegionInfo] regionCreated;		///< Information for a plot which has just created a region.
	// [T_AlertLogicRegionInfo] regionLost;			///< Information for a plot which has just lost a region.
	// [T_AlertLogicRegionInfo] regionIn;			///< Information for a plot which is now in a region.
	// [T_AlertLogicRegionInfo] regionWasFirstIn;   ///< Information for a plot which was the first in a region.
	// [T_AlertLogicCpaInfo]    cpa;                ///< Information for the closest approach excursion.

	public long groupID = 0;
	public String groupName = new String();
	public long mask = 0;
	/**
	 * Blocks that are absent keep these zero-valued defaults, so the fields are never null. Check
	 * mask to tell a received block from a default.
	 */
	public AlertLogicRegion regionEnter = new AlertLogicRegion();
	public AlertLogicRegion regionLeave = new AlertLogicRegion();
	public AlertLogicRegion regionCreated = new AlertLogicRegion();
	public AlertLogicRegion regionLost = new AlertLogicRegion();
	public AlertLogicRegion regionIn = new AlertLogicRegion();
	public AlertLogicRegion regionWasFirstIn = new AlertLogicRegion();
	public AlertLogicCpa cpa = new AlertLogicCpa();
	
	public AlertLogic()
	{
		
	}
		
	public AlertLogic(byte[] buffer)
	{
		this(ByteBuffer.wrap(buffer));
	}
	
	/**
	 * After the header, group ID, group name and mask, each region block and the CPA block is
	 * present only if its mask bit is set. No block carries a tag of its own.
	 */
	public AlertLogic(ByteBuffer byteBuf)
	{
		super(byteBuf);
		
        groupID = byteBuf.getInt()&0xffffffffL;
        
        groupName = StringUtils.getNullTerminatedString(byteBuf, 32);
        
        mask = byteBuf.getInt()&0xffffffffL;
        
        // These tests must stay in this order, because the blocks follow each other in the buffer
        // in this order. For example, mask 0x1001 reads one region block into regionEnter and then
        // the CPA block.
        if((mask&AlertLogicFlags.REGION_ENTER) > 0)
        {
        	regionEnter = new AlertLogicRegion(byteBuf);
        }
        if((mask&AlertLogicFlags.REGION_LEAVE) > 0)
        {
        	regionLeave = new AlertLogicRegion(byteBuf);
        }
        if((mask&AlertLogicFlags.REGION_CREATED) > 0)
        {
        	regionCreated = new AlertLogicRegion(byteBuf);
        }
        if((mask&AlertLogicFlags.REGION_LOST) > 0)
        {
        	regionLost = new AlertLogicRegion(byteBuf);
        }
        if((mask&AlertLogicFlags.REGION_IN) > 0)
        {
        	regionIn = new AlertLogicRegion(byteBuf);
        }
        if((mask&AlertLogicFlags.REGION_WAS_FIRST_IN) > 0)
        {
        	regionWasFirstIn = new AlertLogicRegion(byteBuf);
        }
        if((mask&AlertLogicFlags.CPA) > 0)
        {
        	cpa = new AlertLogicCpa(byteBuf);
        }
	}
}
