package spx.packets;

import java.nio.ByteBuffer;

/**
 * Common 16-byte header of alert messages. Subclasses call super(byteBuf) first, so their own
 * fields start right after these four words.
 */
public class Alert
{
	// [UInt32] senderID;
	// [UInt32] alertID;      ///< The unique id that identifies this alert message
	// [UInt32] alertType;    ///< Defines which phase of the alert process this message represents.  See T_SPxAlertType for values.
	
	//senderID, alertId, messageType
	public long senderID = 0;
	public long alertID = 0;
	public long alertType = 0;
	public long reserved1 = 0;
	
	public Alert()
	{
		
	}
	
	public Alert(byte[] buffer)
	{
		this(ByteBuffer.wrap(buffer));
	}
	
	/**
	 * Advances the buffer position by 16 and shares the buffer so subclasses continue from there.
	 * Throws BufferUnderflowException if fewer than 16 bytes remain.
	 */
	public Alert(ByteBuffer byteBuf)
	{
        senderID = byteBuf.getInt()&0xffffffffL;
        alertID = byteBuf.getInt()&0xffffffffL;
        alertType = byteBuf.getInt()&0xffffffffL;
        reserved1 = byteBuf.getInt()&0xffffffffL;
	}
}
