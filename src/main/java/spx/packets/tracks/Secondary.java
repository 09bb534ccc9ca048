package spx.packets.tracks;

import java.nio.ByteBuffer;

import spx.utils.StringUtils;

/**
 * Secondary-sensor block; fields are read in exactly the order of the struct below, with no
 * padding skipped between them.
 */
public class Secondary
{
	public Secondary() {}
	public Secondary( byte buffer[] )
	{
		this( ByteBuffer.wrap( buffer ) );
	}
	
	@SuppressWarnings( "unused" )
	public Secondary( ByteBuffer byteBuf )
	{
		/*
		 * unsigned SensorType;
		 * unsigned ID;
		 * char Name[21];
		 * unsigned char Type;
		 * unsigned char Status;
		 * unsigned char Flags;
		 * unsigned short Mode3A;
		 * unsigned short Mode2;
		 * unsigned char Mode1;
		 * unsigned char Mode1Flags;
		 * unsigned short Mode12b1;
		 * unsigned short Width;
		 * unsigned short Length;
		 * float Draught;
		 * float Heading;
		 * unsigned short Mode3AC;
		 * unsigned short Mode2C;
		 * unsigned char Mode1C;
		 * unsigned char Mode1CFlags;
		 * unsigned char CommsCapability;
		 * unsigned char ModeExtFlags;
		 * unsigned short ModeC;
		 * unsigned short ModeCC;
		 * unsigned char FieldFlags;
		 * unsigned char ModeC2flags;
		 * unsigned short reserved1;
		 * float Alt1;
		 * float Alt2;
		 * float Alt3;
		 * unsigned char reserved[48];
		 */
		this.sensorType   = byteBuf.getInt( ) & 0xffffffffl;
		this.uniqueID     = byteBuf.getInt( ) & 0xffffffffl;
		// The name spans 21 bytes in the struct, so the single-byte fields that follow start at an
		// odd offset, and nothing is read to realign them.
		this.name         = StringUtils.getNullTerminatedString( byteBuf, 21 );
		this.targetType        = (short)(byteBuf.get( ) & 0xff);
		this.targetStatus      = (short)(byteBuf.get( ) & 0xff); 
		this.targetFlags       = (short)(byteBuf.get( ) & 0xff);  
		// 16-bit codes are masked to 0..65535; for example, 0xFFFF reads as 65535, not -1.
		this.iffMode3A    = byteBuf.getShort( ) & 0xffff; 
		this.iffMode2     = byteBuf.getShort( ) & 0xffff;  
		this.iffMode1          = (short)(byteBuf.get( ) & 0xff);  
		this.iffFlags      = (short)(byteBuf.get( ) & 0xff);  
		this.iff12BitMode1    = byteBuf.getShort( ) & 0xffff;
		this.targetWidth      = byteBuf.getShort( ) & 0xffff;   
		this.targetLength      = byteBuf.getShort( ) & 0xffff;   
		this.targetDraught     = byteBuf.getFloat( );  
		this.targetHeading     = byteBuf.getFloat( ); 
		this.iffMode3AConfidence  = byteBuf.getShort( ) & 0xffff; 
		this.iffMode2Confidence  = byteBuf.getShort( ) & 0xffff; 
		this.iffMode1Confidence     = (short)(byteBuf.get( ) & 0xff); 
		this.iffConfidenceFlags = (short)(byteBuf.get( ) & 0xff);
		this.commsCapability = (short)(byteBuf.get( ) & 0xff); 
		this.iffExtFlags = (short)(byteBuf.get( ) & 0xff);
		this.iffModeC       = byteBuf.getShort( ) & 0xffff; 
		this.iffModeCConfidence     = byteBuf.getShort( ) & 0xffff; 
		this.fieldFlags     = (short)(byteBuf.get( ) & 0xff); 
		this.reserved1a     = (short)(byteBuf.get( ) & 0xff); 
		this.reserved1b      = byteBuf.getShort( ) & 0xffff; 
		this.altitudeRadarMetres     = byteBuf.getFloat( ); 
		this.altitudeFLMetres     = byteBuf.getFloat( ); 
		this.altitudeGeomMetres     = byteBuf.getFloat( ); 
		// Consumes the 48 trailing reserved bytes; resizing reserved2 changes where the next
		// section starts.
		byteBuf.get(this.reserved2);
	}

	public long    sensorType = 0;
	public long    uniqueID   = 0;
	public String  name       = new String();
	public short   targetType      = 0;
	public short   targetStatus    = 0; 
	public short   targetFlags     = 0;  
	public int     iffMode3A  = 0; 
	public int     iffMode2   = 0;  
	public short   iffMode1      = 0;  
	public short   iffFlags    = 0;  
	public int     iff12BitMode1  = 0;
	public int     targetWidth    = 0;   
	public int     targetLength    = 0;   
	public float   targetDraught   = 0;  
	public float   targetHeading   = 0; 
	public int     iffMode3AConfidence  = 0; 
	public int     iffMode2Confidence = 0; 
	public short   iffMode1Confidence     = 0; 
	public short   iffConfidenceFlags = 0;
	public short   commsCapability = 0; 
	public short   iffExtFlags = 0;
	public int     iffModeC  = 0; 
	public int     iffModeCConfidence   = 0; 
	public short   fieldFlags      = 0; 
	public short   reserved1a      = 0; 
	public int     reserved1b      = 0; 
	public float   altitudeRadarMetres  = 0; 
	public float   altitudeFLMetres   = 0; 
	public float   altitudeGeomMetres   = 0; 
	public byte[]  reserved2  = new byte[48];
}
