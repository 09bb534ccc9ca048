package spx.utils;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

/**
 *  Miscellaneous functions for interfacing with Java.
 */
public class Visuals
{
    /** Returns the GraphicsConfiguration with the required number of bits */
    public static GraphicsConfiguration getGC(int screenNum, int depth)
    {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gd = ge.getScreenDevices();

        // A screen number past the last device gives null rather than an exception.
        if(screenNum >= gd.length)
            return null;

        GraphicsConfiguration gc[] = gd[screenNum].getConfigurations();

        // The first configuration whose pixel size equals depth, e.g. 32, is returned. Null is
        // returned if none match.
        for(int i=0; i<gc.length; i++)
        {
            if(gc[i].getColorModel().getPixelSize() == depth)
                return gc[i];
        }

        return null;
    }

    // stop other classes from being able to instantiate this
    private Visuals() { }
}
