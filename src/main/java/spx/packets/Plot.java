package spx.packets;

import java.nio.ByteBuffer;

/**
 * Decoder for a PLOT message body, read in declaration order from big-endian bytes. Moving a read
 * shifts every field after it.
 */
public class Plot
{
	// [UInt8]		senderID;			///< The unique id of the sensor which created this plot.
	// [UInt8]		flags;				///< Specifies the plot flags.  See ::E_PlotFlags for definitions.
	// [UInt8]		reserved0[2];

	// [UInt32]	reserved1;
	// [Float32]		range;				///< The range of the plot from the sensor in metres.
	// [Float32]		azimuth;			///< The true azimuth of the plot from the sensor in degrees. Value in range 0.0 to 360.0
	// [UInt32]	reserved3;
	// [UInt32]	reserved4;
	// [Float32]		startRange;			///< The range start of the plot from the sensor in metres.
	// [Float32]		endRange;			///< The range end of the plot from the sensor in metres.
	// [Float32]		startAzimuth;		///< The azimuth start of the plot from the sensor in degrees.
	// [Float32]		endAzimuth;		    ///< The azimuth end of the plot from the sensor in degrees.
	// [UInt32]	weight;				///< A universal weighting value, independent of sensor. 
	// [UInt32]	strength;           ///< The received strength of the return, generally not normalised.
	// [UInt32]	numComponents;		///< The number of components used to make the plot.
	// [UInt32]	reserved10;
	// [UInt32]	reserved11;
	// [UInt32]	reserved12;
	// [UInt32]	enhancedFlags;		///< Specifies enhanced plot data is present. See ::E_PlotEnhancedFlags for definitions.
	// [Float32]		radialSpeed;        ///< The ground speed of the plot along the azimuth defined by ::azimuth and ::azimuthTrueNorth.
	// [UInt16]    iff_mode3a;         ///< The decimal value of the Mode 3/A code (octal code). See ::E_PlotIffFlags for definitions.
	// [UInt16]    iff_modec;          ///< The Mode C altitude code from 0 to 1400, representing -1000 to 40000 feet in 100 foot steps.
	// [UInt16]    iff_mode2;          ///< The value of the Mode 2 code.
	// [UInt16]    iff_mode1_12;       ///< For Military use, the value of the 12-bit mode 1 code.
	// [UInt8]     iff_mode1;          ///< For Military use, the value of the 8-bit mode 1 code.
	// [UInt8]     iff_flags;          ///< The flags presented by the IFF data. See ::E_PlotIffFlags for definitions.
	// [UInt8]     iff_flags_ext;       ///< The flags presented by the IFF data. See ::E_PlotIffExtendedFlags for definitions.
	// [UInt8]     reserved14;
	// [Float32]		heightMetres;       ///< The height of the plot in metres. This only applies to a 3D radar.
	// [UInt32]	reserved15;
	// [UInt32]	reserved16;
	// [UInt32]	reserved17;
	
	public short senderID = 0;
	public short flags = 0;
	public short reserved02 = 0;
	public short reserved03 = 0;
	public long reserved04 = 0;
	public float rangeMetres = 0;
	public float azimuthDegrees = 0;
	public long reserved16 = 0;
	public long reserved20 = 0;
	public float startRangeMetres = 0;
	public float endRangeMetres = 0;
	public float startAzimuthDegrees = 0;
	public float endAzimuthDegrees = 0;
	public long weight = 0;
	public long strength = 0;
	public long numComponents = 0;
	public long reserved52 = 0;
	public long reserved56 = 0;
	public long reserved60 = 0;
	public long enhancedFlags = 0;
	public float radialSpeedMps = 0;
	public int iffMode3A = 0;
	public int iffModeC = 0;
	public int iffMode2 = 0;
	public int iff12BitMode1 = 0;
	public short iffMode1 = 0;
	public short iffFlags = 0;
	public short iffExtFlags = 0;
	public short reserved80 = 0;
	public float heightMetres = 0;
	public long reserved88 = 0;
	public long reserved92 = 0;
	public long reserved96 = 0;
	
	public Plot()
	{
		
	}
	
	/**
	 * Needs the whole fixed layout: a shorter buffer throws BufferUnderflowException, and any
	 * bytes past the last reserved word are ignored.
	 */
	public Plot(byte[] buffer)
	{
        ByteBuffer byteBuf = ByteBuffer.wrap(buffer);
        
        // Read in the values, use bitmasks to cater for Java unsigned short = signed
        senderID=(short)(byteBuf.get()&0xff);
        flags=(short)(byteBuf.get()&0xff);
        reserved02=(short)(byteBuf.get()&0xff);
        // The two reserved bytes pad the header to 4 bytes, so reserved04 starts on a full word.
        reserved03=(short)(byteBuf.get()&0xff);
        
        reserved04=byteBuf.getInt() & 0xffffffffL;
        rangeMetres=byteBuf.getFloat();
        azimuthDegrees=byteBuf.getFloat();
        reserved16=byteBuf.getInt()&0xffffffffL;
        reserved20=byteBuf.getInt()&0xffffffffL;
        
        startRangeMetres=byteBuf.getFloat();
        endRangeMetres=byteBuf.getFloat();
        startAzimuthDegrees=byteBuf.getFloat();
        endAzimuthDegrees=byteBuf.getFloat();
        
        weight=byteBuf.getInt()&0xffffffffL;
        strength=byteBuf.getInt()&0xffffffffL;
        numComponents=byteBuf.getInt()&0xffffffffL;
        reserved52=byteBuf.getInt()&0xffffffffL;
        reserved56=byteBuf.getInt()&0xffffffffL;
        reserved60=byteBuf.getInt()&0xffffffffL;
        // Says which later fields hold data: radialSpeedMps under EnhancedFlags.RADIAL_SPEED, and
        // the IFF fields under EnhancedFlags.IFF.
        enhancedFlags=byteBuf.getInt()&0xffffffffL;
        
        // Read whether or not its flag is set, so the IFF fields that follow keep a fixed
        // position.
        radialSpeedMps=byteBuf.getFloat();
        
        // Four 16-bit codes, each masked to 0..65535, followed by four single bytes. Together they
        // fill 12 bytes, so heightMetres starts on a 4-byte boundary.
        iffMode3A=byteBuf.getShort()&0xffff;
        iffModeC=byteBuf.getShort()&0xffff;
        iffMode2=byteBuf.getShort()&0xffff;
        iff12BitMode1=byteBuf.getShort()&0xffff;
        iffMode1=(short)(byteBuf.get()&0xff);
        iffFlags=(short)(byteBuf.get()&0xff);
        iffExtFlags=(short)(byteBuf.get()&0xff);
        reserved80=(short)(byteBuf.get()&0xff);
        
        // Read unconditionally; no flag gates this field.
        heightMetres=byteBuf.getFloat();
        reserved88=byteBuf.getInt()&0xffffffffL;
        reserved92=byteBuf.getInt()&0xffffffffL;
        reserved96=byteBuf.getInt()&0xffffffffL;
	}
}
