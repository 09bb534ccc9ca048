/*
 * Decodes a track record that starts with a Minimal and continues with position, measured values,
 * standard deviations and classification. It consumes 112 bytes in all: 56 for the Minimal, then
 * ten floats, two 16-bit words, two bytes, one 16-bit word and two 32-bit words.
 */
package spx.packets.tracks;

import java.nio.ByteBuffer;

public class Normal
{
	public Normal() {}
	public Normal( byte buffer[] )
	{
		this( ByteBuffer.wrap( buffer ) );
	}
	
	@SuppressWarnings( "unused" )
	public Normal( ByteBuffer byteBuf )
	{
		// The Minimal must come first because it advances the shared buffer to this record's first
		// float.
		this.min = new Minimal( byteBuf );
		this.xMetres     = byteBuf.getFloat( );
		this.yMetres     = byteBuf.getFloat( );
		this.measRange      = byteBuf.getFloat( );
		this.measAzimuth    = byteBuf.getFloat( );
		this.measSizeMetres = byteBuf.getFloat( );
		this.measSizeDegrees= byteBuf.getFloat( );
		this.sdRange     = byteBuf.getFloat( );
		this.sdAzimuth   = byteBuf.getFloat( );
		this.sdRangeSize = byteBuf.getFloat( );
		this.sdAzimuthSize = byteBuf.getFloat( );
		this.numDetectionsPQ  = byteBuf.getShort( ) & 0xffff;
		this.trackClass  = byteBuf.getShort( ) & 0xffff;
		this.trackClassType  = (short)(byteBuf.get( ) & 0xff);
		this.reserved1   = (short)(byteBuf.get( ) & 0xff);
		// Reading the reserved words keeps the position right for whatever follows, such as
		// Extended's size field.
		this.reserved2   = byteBuf.getShort( ) & 0xffff;
		this.reserved3   = byteBuf.getInt( ) & 0xffffffffl;
		this.reserved4   = byteBuf.getInt( ) & 0xffffffffl;
	}
	
	public Minimal min           = new Minimal();
	public float   xMetres               = 0;
	public float   yMetres               = 0;
	public float   measRange        = 0;
	public float   measAzimuth      = 0;
	public float   measSizeMetres   = 0;
	public float   measSizeDegrees  = 0;
	public float   sdRange       = 0;
	public float   sdAzimuth     = 0;
	public float   sdRangeSize   = 0;
	public float   sdAzimuthSize = 0;
	public int     numDetectionsPQ    = 0;
	public int     trackClass    = 0;
	public short   trackClassType    = 0;
	public short   reserved1     = 0;
	public long    reserved2     = 0;
	public long    reserved3     = 0;
	public long    reserved4     = 0;
}
