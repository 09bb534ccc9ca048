package spx.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Tracks the time at which it is constructed
 * or set to the current time. The getDiff method
 * lets you measure the time between two events
 * in milliseconds or the time from construction.
 */
public class Ticker
{
    private Date time = new Date();

    /**
     * Returns the difference in milliseconds between
     * this ticker's time and the specified one.
     * 
     * @param other    Ticker to be compared with
     * @return The difference in milliseconds between
     * this ticker's time and the specified one.
     */
    public long getDiff(Ticker other)
    {
        // The result is other minus this, e.g. this at 1000 ms and other at 1250 ms gives 250. It
        // is negative when other is earlier.
        Calendar cal1 = java.util.Calendar.getInstance();
        Calendar cal2 = java.util.Calendar.getInstance();

        cal1.setTime(time);
        cal2.setTime(other.time);

        long millis1 = cal1.getTimeInMillis();
        long millis2 = cal2.getTimeInMillis();
        
        return millis2 - millis1;
    }

    /**
     * Returns the time in milliseconds since construction
     * of this object or the last call to setNow.
     * 
     * @return The time in milliseconds since construction
     * of this object or the last call to setNow.
     */
    public long getDiff()
    {
        // A new Ticker holds the current wall-clock time, so the result can go negative if the
        // clock is set back.
        return getDiff(new Ticker());
    }

    /**
     * Sets time to be the current time
     */
    public void setNow()
    {
        time = new Date();
    }
}
