/*
 * Assigns one bit per sensor kind and maps each single bit to a display name. toString classifies
 * any value, including combinations. fromString maps a name back to its bit.
 */
package spx.packets.tracks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Sensor
{
	private static final Map<Long, String >  map;

    public static final long PRIMARY = 0x01;
    public static final long AIS = 0x02;
    public static final long ADSB = 0x04;
    public static final long IFF = 0x08;
    public static final long USER = 0x10;
    public static final long OTHER = 0x80000000L;

	static
	{
		final Map<Long, String>  cmap= new HashMap<Long, String> ();
		cmap.put( PRIMARY,                 "Primary" );
		cmap.put( AIS,                     "AIS" );
		cmap.put( ADSB,                    "ADSB" );
		cmap.put( IFF,                     "IFF" );
		cmap.put( USER,                    "User" );
		cmap.put( OTHER,                   "Other" );
		map = Collections.unmodifiableMap( cmap );
	}		

    public static String toString( long sensor )
    {
    	// Checks run in order. An exact single-bit match wins, then PRIMARY together with AIS,
    	// ADSB or IFF gives "Combined", then any other multi-bit value gives "Multiple". For
    	// example, 0x03 gives Combined, 0x06 and 0x11 give Multiple, and 0x20 and 0 give Unknown.
    	if ( map.containsKey( sensor ) )
    	{
    		return map.get( sensor );
    	}
    	else if ( ( sensor & PRIMARY ) > 0 && ( ( sensor & AIS ) > 0 || ( sensor & ADSB ) > 0 || ( sensor & IFF ) > 0 ) )
    	{
    		return "Combined";
    	}
    	else if ( Long.bitCount( sensor ) > 1)
    	{
    		return "Multiple";
    	}
    	else
    	{
    		return "Unknown";
    	}
    }
	
	public static long fromString( String sensor )
	{
		// Only exact, case-sensitive map names match. Null, unmatched names and "Combined" all
		// return 0.
		if ( sensor != null )
		{
			final Set<Entry<Long, String  >> 	entrySet = map.entrySet();
			for ( final Entry<Long, String > entry : entrySet )
			{
				if ( sensor.equals( entry.getValue() ) )
				{
					return entry.getKey();
				}
				
			}
		}
		return 0;
	}
}
