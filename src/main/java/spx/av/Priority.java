/*
 * Maps int priorities to display strings by range, and maps each string back to one representative
 * value per band, so fromString(toString(p)) yields Lossless, High, Medium or Low rather than p
 * itself.
 */
package spx.av;

/**
 * Priority for media filters.
 */
public class Priority {

	static public final int Lossless = 0x00000000;
	static public final int High = 0x00000001;	// avoid lossless by special handling!
	static public final int Medium = 0x00000200;
	static public final int Low = 0x00000400;

	static public String toString(int priority) {
		if (priority == Lossless) {
			return "Lossless Priority";
		} else if (priority < High + 255) {
			return "High Priority";
		} else if (priority < Medium + 256) {
			return "Medium Priority";
		} else {
			return "Low Priority";
		}
	}

	static public int fromString(String priority) {
		if (priority.equals("Lossless Priority")) {
			return Lossless;
		} else if (priority.equals("High Priority")) {
			return High;
		} else if (priority.equals("Medium Priority")) {
			return Medium;
		} else if (priority.equals("Low Priority")) {
			return Low;
		}
		// Unrecognised text falls back to Lossless, the same result as the real Lossless string.
		return Lossless;
	}
}
