package spx.utils;

import java.awt.Font;
import java.awt.FontMetrics;

import org.junit.Test;

import spx.utils.StringUtils.Ellipsis;

import static org.junit.Assert.assertEquals;

public class StringUtilsTest {

    /** One pixel a character. */
    private static final FontMetrics FM = new FontMetrics(new Font(Font.MONOSPACED, Font.PLAIN, 11)) {
        @Override
        public int stringWidth(String str) {
            return str.length();
        }
    };

    /** Truncation falls between words and always shows "...", also when the last piece is the one cut. */
    @Test
    public void compactStringAddsTheEllipsisWheneverItTruncates() {
        String path = "home/user/data/recording.rec";
        assertEquals(path, StringUtils.compactString(path, FM, 28, Ellipsis.END));
        assertEquals("home/user/...", StringUtils.compactString(path, FM, 14, Ellipsis.END));
        assertEquals("home/user/data/...", StringUtils.compactString(path, FM, 20, Ellipsis.END));
        assertEquals(".../data/recording.rec", StringUtils.compactString(path, FM, 25, Ellipsis.BEGIN));
        assertEquals(".../user/data/recording.rec", StringUtils.compactString(path, FM, 27, Ellipsis.BEGIN));
        // Whole when it fits, though its first or last piece is narrower than "...".
        assertEquals("/data/rec.ts", StringUtils.compactString("/data/rec.ts", FM, 12, Ellipsis.END));
        assertEquals("/data/rec.ts", StringUtils.compactString("/data/rec.ts", FM, 12, Ellipsis.BEGIN));
    }
}
