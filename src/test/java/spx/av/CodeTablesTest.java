/*
 * Checks the code tables of this package, which turn int codes into display names and, for most,
 * back again. The table helper checks given code and name pairs in both directions. It also checks
 * that an unknown code shows "---" and that "---" and null read as the invalid code. The other
 * tests cover tables that only have toString, the priority ranges and the Format kind checks.
 */
package spx.av;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CodeTablesTest {

    /** Each code's name reads back as the code; an unknown code shows "---", which reads as invalid. */
    static void table(IntFunction<String> toString, ToIntFunction<String> fromString, int invalid,
            int unknown, Object... codesAndNames) {
        // codesAndNames alternates code and name, so the loop steps by two. For example,
        // SrcType.V4L with "Video4Linux" is checked both ways. An odd-length list would index past
        // its end on the last step.
        for (int i = 0; i < codesAndNames.length; i += 2) {
            assertEquals(codesAndNames[i + 1], toString.apply((Integer) codesAndNames[i]));
            assertEquals(codesAndNames[i], fromString.applyAsInt((String) codesAndNames[i + 1]));
        }
        assertEquals("---", toString.apply(unknown));
        assertEquals(invalid, fromString.applyAsInt("---"));
        assertEquals(invalid, fromString.applyAsInt(null));
    }

    @Test
    public void namesAndCodes() {
        table(SrcType::toString, SrcType::fromString, SrcType.Invalid, 5,
                SrcType.Invalid, "Invalid", SrcType.V4L, "Video4Linux", SrcType.FileMF, "File (MediaFoundation)");
        table(EncType::toString, EncType::fromString, EncType.Invalid, 6,
                EncType.Auto, "Auto", EncType.Nvidia, "Nvidia", EncType.AAC, "AAC");
        // The unknown code here is Format.Invalid itself, so Format's invalid code shows "---",
        // whereas SrcType.Invalid has the name "Invalid".
        table(Format::toString, Format::fromString, Format.Invalid, Format.Invalid,
                Format.JPEG2000_LOSSY, "JPEG2000 Lossy", Format.MJPG, "Motion JPEG", Format.WMA_LOSSLESS, "WMA Lossless");
        table(GopType::toString, GopType::fromString, GopType.Invalid, 4, GopType.IBBrBP, "IBBrBP");
        table(H264Profile::toString, H264Profile::fromString, H264Profile.Invalid, 3, H264Profile.Main, "Main");
        // The unknown value is two standards ORed together; the combined mask has no single name,
        // so it shows "---".
        table(VideoStandard::toString, VideoStandard::fromString, VideoStandard.Invalid,
                VideoStandard.NTSC_M | VideoStandard.PAL_B, VideoStandard.SECAM_L1, "SECAM_L1",
                VideoStandard.DIG_1080P, "DIG_1080P");
        assertEquals("---", SrcCapType.toString(4));
        assertEquals("Media Foundation", SrcCapType.toString(SrcCapType.MediaFoundation));
        assertEquals("(SDI)", ConnectType.toString(ConnectType.VIDEO_SERIAL_DIGITAL));
        assertEquals("---", ConnectType.toString(5));
        assertEquals("Random Moving Squares", TestPattern.toString(TestPattern.RANDOM_MOVING_SQUARES));
        assertEquals("---", TestPattern.toString(6));
    }

    /** Priorities are ranges: 0 lossless, 1-255 high, 256-767 medium, 768 up low. */
    @Test
    public void priorityRanges() {
        int[] bounds = {0, 1, 255, 256, 767, 768};
        String[] names = {"Lossless", "High", "High", "Medium", "Medium", "Low"};
        for (int i = 0; i < bounds.length; i++) {
            String name = names[i] + " Priority";
            assertEquals(name, Priority.toString(bounds[i]));
            // fromString of a range name returns some code inside that range, so the round trip
            // compares names rather than exact codes.
            assertEquals(name, Priority.toString(Priority.fromString(name)));
        }
        // An unknown name reads as Lossless here, not as a separate invalid code.
        assertEquals(Priority.Lossless, Priority.fromString("Urgent"));
    }

    @Test
    public void formatKinds() {
        assertEquals(true, Format.isVideo(Format.MJPG));
        assertEquals(true, Format.isAudio(Format.PCM));
        assertEquals(true, Format.isCompressed(Format.H264));
        assertEquals(false, Format.isCompressed(Format.YUY2));
        assertEquals(true, Format.isCompressed(Format.AAC));
        assertEquals(false, Format.isCompressed(Format.IEEE_FLOAT));
    }
}
