/*
 * Decodes a fixed 64-byte threat block: a 32-byte name field, type, level, a 16-bit reserved word,
 * two unsigned 32-bit words and 20 reserved bytes.
 */
package spx.packets.tracks;

import java.nio.ByteBuffer;

import spx.utils.StringUtils;

public class Threat
{
	public Threat() {}
	public Threat( byte buffer[] )
	{
		this( ByteBuffer.wrap( buffer ) );
	}
	
	@SuppressWarnings( "unused" )
	public Threat( ByteBuffer byteBuf )
	{
		/*
		 * char Threat[32];
		 * unsigned char Type;
		 * unsigned char Level;
		 * unsigned short reserved;
		 * unsigned SetterId;
		 * unsigned SetterTime;
		 * unsigned char reserved1[20];
		 */
		this.name       = StringUtils.getNullTerminatedString( byteBuf, 32 );
		// The type and level bytes can be compared with ThreatType and ThreatLevel constants.
		this.type       = (short)(byteBuf.get( ) & 0xff);
		this.level      = (short)(byteBuf.get( ) & 0xff);
		this.reserved09 = byteBuf.getShort( ) & 0xffff;
		this.setterID   = byteBuf.getInt( )   & 0xffffffffl;
		this.lastChangedSecs   = byteBuf.getInt( )   & 0xffffffffl;
		// Consumes exactly the 20 bytes the default array holds, keeping the block at 64 bytes.
		byteBuf.get(this.reserved);
	}
	
	public String  name = new String();
	public short   type = 0;
	public short   level = 0;
	public int     reserved09 = 0;
	public long    setterID = 0;
	public long    lastChangedSecs = 0;
	public byte[]  reserved = new byte[20];
}
