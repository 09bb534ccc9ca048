package spx.utils;

/**
 * Error bits that combine into a health summary.
 */
public interface SystemHealthBit
{
    /** System error (use SystemHealthSrc to find the object) */
    int ERROR    = 1 << 0;

    /** No usable license found */
    int LICENSE  = 1 << 1;

    /** At least one component is overloaded */
    int OVERLOAD = 1 << 2;
}
