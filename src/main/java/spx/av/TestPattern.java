/*
 * Test pattern codes 0 to 5 with display names; toString switches on the code and returns "---"
 * for any value outside that range, e.g. 6 or -1.
 */
package spx.av;

/**
 * Different Test Patterns for SrcType.Test.
 */
public class TestPattern {
	public static final int NONE = 0x00000000;
	public static final int SOLID = 0x00000001;
	public static final int STRIPES = 0x00000002;
	public static final int MOVING_LINE = 0x00000003;
	public static final int MOVING_LINES = 0x00000004;
	public static final int RANDOM_MOVING_SQUARES = 0x00000005;

	public static String toString(int pattern) {
		switch (pattern) {
			case NONE: return "None";
			case SOLID: return "Solid";
			case STRIPES: return "Stripes";
			case MOVING_LINE: return "Moving Line";
			case MOVING_LINES: return "Moving Lines";
			case RANDOM_MOVING_SQUARES: return "Random Moving Squares";
		}
		return "---";
	}
}
