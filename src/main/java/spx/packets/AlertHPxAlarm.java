package spx.packets;

import java.nio.ByteBuffer;

public class AlertHPxAlarm extends Alert
{
	// [UInt32] boardID;			///< The SPx board that raised this alarm
	// [UInt32] alarmFlags;		///< The error bit field since last heartbeat - see T_SPxHPxAlarmFlag for values
	// [UInt32] reserved2;			///< For future use
	// [UInt32] reserved3;			///< For future use
	
	public long boardID = 0;
	public long newAlarms = 0;
	public long reserved2 = 0;
	public long reserved3 = 0;
	
	public AlertHPxAlarm()
	{
		
	}
	
	public AlertHPxAlarm(byte[] buffer)
	{
		this(ByteBuffer.wrap(buffer));
	}
	
	public AlertHPxAlarm(ByteBuffer byteBuf)
	{
		// Consumes the 16-byte alert header, leaving the position at boardID. The whole message is
		// 32 bytes.
		super(byteBuf);
		
        boardID = byteBuf.getInt()&0xffffffffL;
        // Holds the alarmFlags word of the layout above.
        newAlarms = byteBuf.getInt()&0xffffffffL;
        reserved2 = byteBuf.getInt()&0xffffffffL;
        reserved3 = byteBuf.getInt()&0xffffffffL;
	}
}
