package spx.utils;

/**
 * Source object identifiers where the problem was identified
 */
public interface SystemHealthSrc
{
  /**
   * Subsystem: Assigned to spxdaq to indicate that that configuration file 
   * has not been set, has no interface, or is not assigned a valid scenario.
   */
  int SETUP    = 1 << 8;

  /**
   * Subsystem: The returnManager has not received recent returns from the 
   * returnProvider.
   */
  int NO_RTNS  = 1 << 9;

  /**
   * Subsystem: The returnProvider has not received any azimuths for recent 
   * revolutions.
   */
  int NO_AZI   = 1 << 10;

  /**
   * Subsystem: Available: AntennaHealthBit.SETUP indicates that the 
   * antennaControl did not find the required configuration data.
   */
  int AV_SETUP   = 1 << 12;

  /**
   * Available: AntennaHealthBit.NO_DATA indicates that the antennaControl has 
   * received no data to process.
   */
  int AV_NO_DATA   = 1 << 13;

  /**
   * Subsystem: Indicates that a subsystem has an error. 
   * The health bit code and the subsystem 
   * are OR'd together so you can easily check for a specific error as in the
   * following Java code:
   * <code>
   * health == (SystemHealthSrc.ERROR | SystemHealthBit.OVERLOAD)
   * </code>
   */
  int ERROR    = 1 << 15;
}
