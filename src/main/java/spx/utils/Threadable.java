package spx.utils;

/**
 * Defines an object that is explicitly closed.
 * The run method of the thread will exit if close is called.
 */
public interface Threadable extends Runnable
{
    /**
     * Closes all interfaces etc. and stops the run method.
     * Must return quickly so that the main method can quit.
     */
    public void close();
}
