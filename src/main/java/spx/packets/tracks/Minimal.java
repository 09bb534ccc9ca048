/*
 * Decodes the fixed leading part of a track record. It consumes 56 bytes: a 32-bit id, four bytes,
 * six floats, two 32-bit words, two bytes, one 16-bit word and three 32-bit words. Normal begins
 * by building one of these from the same buffer, so this layout sets where every later field
 * starts.
 */
package spx.packets.tracks;

import java.nio.ByteBuffer;

public class Minimal
{
	public Minimal() {}
	/**
	 * A wrapped array reads big-endian from offset 0.
	 */
	public Minimal( byte buffer[] )
	{
		this( ByteBuffer.wrap( buffer ) );
	}
	
	/**
	 * Fields are read in wire order; 32-bit values are masked into longs, 16-bit ones into ints and
	 * 8-bit ones into shorts so they stay unsigned.
	 */
	@SuppressWarnings( "unused" )
	public Minimal( ByteBuffer byteBuf )
	{
		this.id          = byteBuf.getInt( ) & 0xffffffffl;
		this.senderID    = (short)(byteBuf.get( ) & 0xff);
		this.status      = (short)(byteBuf.get( ) & 0xff);
		this.numCoasts   = (short)(byteBuf.get( ) & 0xff);
		this.id_ttm      = (short)(byteBuf.get( ) & 0xff);
		this.rangeMetres         = byteBuf.getFloat( );
		this.azimuthDegrees      = byteBuf.getFloat( );
		this.speedMps    = byteBuf.getFloat( );
		this.courseDegrees       = byteBuf.getFloat( );
		this.sizeMetres   = byteBuf.getFloat( );
		this.sizeDegrees  = byteBuf.getFloat( );
		this.weight      = byteBuf.getInt( ) & 0xffffffffl;
		this.strength    = byteBuf.getInt( ) & 0xffffffffl;
		// The unsigned flags byte can be tested against the Flags masks.
		this.flags       = (short)(byteBuf.get( ) & 0xff);
		// The reserved fields are read, not skipped, so the buffer ends up 56 bytes further on and
		// the next reader starts aligned.
		this.reserved1   = (short)(byteBuf.get( ) & 0xff);
		this.reserved2   = byteBuf.getShort( ) & 0xffff;
		this.reserved3   = byteBuf.getInt( ) & 0xffffffffl;
		this.reserved4   = byteBuf.getInt( ) & 0xffffffffl;
		this.reserved5   = byteBuf.getInt( ) & 0xffffffffl;
	}
	
	public long    id            = 0;
	public short   senderID      = 0;
	public short   status        = 0;
	public short   numCoasts     = 0;
	public short   id_ttm        = 0;
	public float   rangeMetres           = 0;
	public float   azimuthDegrees        = 0;
	public float   speedMps      = 0;
	public float   courseDegrees         = 0;
	public float   sizeMetres     = 0;
	public float   sizeDegrees    = 0;
	public long    weight        = 0;
	public long    strength      = 0;
	public short   flags         = 0;
	public short   reserved1     = 0;
	public int     reserved2     = 0;
	public long    reserved3     = 0;
	public long    reserved4     = 0;
	public long    reserved5     = 0;
	
}
