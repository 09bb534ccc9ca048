/*
 * Decodes a fixed 128-byte block: two unsigned 32-bit words, eight unsigned 32-bit track IDs, one
 * float and 84 reserved bytes.
 */
package spx.packets.tracks;

import java.nio.ByteBuffer;

public class Fusion
{
	public Fusion() {}
	public Fusion( byte buffer[] )
	{
		this( ByteBuffer.wrap( buffer ) );
	}
	
	@SuppressWarnings( "unused" )
	public Fusion( ByteBuffer byteBuf )
	{
		/*
		 * unsigned SensorTypes;
		 * unsigned Sensors;
		 * unsigned TrackId[8];
		 * float MaxRangeDiffM;
		 * unsigned reserved[21];
		 */
		this.sensorTypes = byteBuf.getInt( ) & 0xffffffffl;
		this.sensors     = byteBuf.getInt( ) & 0xffffffffl;
		for ( byte i = 0 ; i < 8 ; ++i )
		{
			this.trackID[i] = byteBuf.getInt( ) & 0xffffffffl;
		}
		this.maxRangeDiffMetres = byteBuf.getFloat( );
		// Fills exactly 84 bytes, the array's length, matching the 21 reserved 4-byte words in the
		// layout above.
		byteBuf.get(this.reserved);
	}
	
	public long    sensorTypes   = 0;
	public long    sensors       = 0;
	public long[]  trackID       = new long[8];
	public float   maxRangeDiffMetres = 0;
	public byte[]  reserved      = new byte[84];
}
