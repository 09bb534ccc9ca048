package spx.packets;

import java.nio.ByteBuffer;

import spx.utils.StringUtils;

public class AlertError extends Alert
{
	// [UInt32]      type;			///< see enum T_AlertErrorType
	// [UInt32]      errCode;		///< error code. The meaning for this value depends on <i>type</i>.
	// [SInt32]      arg1;			///< error code argument.	Used to encode an error specific descriptor / instance id
	// [SInt32]      arg2;			///< error code argument.
	// [String]arg3;	///< string argument. The meaning for this value depends on <i>type</i>.\n
	// [String]arg4;	///< string argument. The meaning for this value depends on <i>kind</i>.\n

	public long type = 0;
	public long code = 0;
	public int arg1 = 0;
	public int arg2 = 0;
	public String arg3 = new String();
	public String arg4 = new String();
	
	public AlertError()
	{
		
	}
	
	public AlertError(byte[] buffer)
	{
		this(ByteBuffer.wrap(buffer));
	}
	
	public AlertError(ByteBuffer byteBuf)
	{
		// Must run first, because the 16-byte alert header precedes these fields in the buffer.
		super(byteBuf);
		
		// Read in the fixed fields
		type=byteBuf.getInt() & 0xffffffffL;
		code=byteBuf.getInt() & 0xffffffffL;
		// arg1 and arg2 are signed on the wire, so they are read without a mask and may be
		// negative.
		arg1=byteBuf.getInt();
		arg2=byteBuf.getInt();

		// Null terminated string fields
		arg3 = StringUtils.getNullTerminatedString(byteBuf, 32);
		// Read straight after arg3 with the same length argument of 32.
		arg4 = StringUtils.getNullTerminatedString(byteBuf, 32);
	}
}
