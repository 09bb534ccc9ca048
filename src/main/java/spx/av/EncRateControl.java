/*
 * Integer codes for the encoder rate-control modes; nothing in this class converts them to or from
 * text.
 */
package spx.av;

public class EncRateControl {
	public static final int CBR=0;
	public static final int UNCONSTRAINED_VBR=1;
	public static final int CONSTRAINED_VBR=2;
	public static final int CONSTANT_QUALITY=3;
	public static final int VBR_MAX_QUALITY=4;
}
