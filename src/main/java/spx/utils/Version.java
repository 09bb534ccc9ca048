package spx.utils;

/**
 * Holds the version numbers for spxlibjava
 */
public interface Version
{

    /** Major version number */
    int MAJOR = 1;

    /** Minor version number */
    int MINOR = 91;

    /** Micro version number */
    int MICRO = 0;

    /** Nano version number */
    char NANO = 0;

    /**
     * Combined version number (MAJOR from bit 16, MINOR in bits 8-15)
     */
    int VERSION     = 88832;

    /** Version string */
    String VERSION_STRING = String.format("V%d.%d%s%s",
                                          MAJOR,
                                          MINOR,
                                          MICRO==0?"":String.format(".%d", MICRO),
                                          NANO==0?"":String.format("%c", NANO));
}
