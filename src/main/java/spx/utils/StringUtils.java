package spx.utils;

import java.awt.FontMetrics;
import java.nio.ByteBuffer;
import java.text.BreakIterator;

import javax.swing.SwingUtilities;

/**
 * Utility functions related to String handling
 */
public class StringUtils {

    public enum Ellipsis {
        BEGIN,
        END
    };

    /**
     * Compact a string into the specified number of pixels, adding an ellipsis if truncation
     * is performed.
     * @param str The String to compress if necessary
     * @param fm The <code>FontMetrics</code> to be used to determine the number of pixels required to
     *           display the string
     * @param width The width in pixels for the string to be fit into
     * @param ellipsis The position for the ellipsis to be shown if compression is necessary
     * @return The compacted string
     */
    public static String compactString(String str,
                                       FontMetrics fm,
                                       int width,
                                       Ellipsis ellipsis) {

        // A string that fits whole comes back unchanged, even where a shorter piece plus "..."
        // would not fit.
        if (SwingUtilities.computeStringWidth(fm, str) <= width) {
            return str;
        }

        StringBuilder buildPath = new StringBuilder();
        StringBuilder displayPath = new StringBuilder();
        
        // Word boundaries split the text into words, spaces and punctuation. Truncation only ever
        // falls between these pieces, never inside a word.
        BreakIterator boundary = BreakIterator.getWordInstance();
        boundary.setText(str);

        // Ensure that we truncate at the end if required
        if (ellipsis == Ellipsis.END) {
            
            // With one pixel per character and width 12, "alpha beta gamma" becomes "alpha ...",
            // because "alpha beta..." needs 13.
            int start = boundary.first();
            for (int end = boundary.next();
                    end != BreakIterator.DONE;
                    start = end, end = boundary.next()) {
                
                String word = str.substring(start,end);
                buildPath.append(word);
                    
                String tmpPath = buildPath.toString();
                // The last piece is measured without "...".
                if (end != str.length()) {
                    tmpPath += "...";
                }
                if (SwingUtilities.computeStringWidth(fm,tmpPath) > width) {
                    // The previous piece was accepted with "..." already counted, so this append
                    // still fits. The exception is a first piece that is too wide alone, which
                    // returns just "...".
                    displayPath.append("...");
                    break;
                }
                else {
                    displayPath.append(word);
                }
            }
        }

        else if (ellipsis == Ellipsis.BEGIN){
            // Truncate at the start of the string
            int end = boundary.last();
            for (int start = boundary.previous();
                    start != BreakIterator.DONE;
                    end = start, start = boundary.previous()) {
                
                String word = str.substring(start,end);
                buildPath.insert(0, word);
                // Add the current word to the start of the string
                String tmpPath = buildPath.toString();              
                // Mirror of the END case, growing leftwards from the last piece.
                if (start != 0) {
                    tmpPath = "..." + tmpPath;
                }
                if (SwingUtilities.computeStringWidth(fm,tmpPath) > width) {
                    displayPath.insert(0,"...");
                    break;
                }
                else {
                    displayPath.insert(0, word);
                }
            }                 
        }
        // An empty string, or an ellipsis matching neither branch such as null, returns "".
        return displayPath.toString();
    }

    /**
     * Truncates a fixed length <code>ByteBuffer</code> at the first null byte and returns a
     * String of the result
     *
     * Note: This does not check for potentially multi-byte encoded characters.
     *
     * @param   byteBuf The ByteBuffer to process
     * @param   numBytes The number of bytes to read from the ByteBuffer, starting at its
     *                   current position
     * @return  The String representation of the null terminated bytes in byteBuf
     */
    public static String getNullTerminatedString(ByteBuffer byteBuf, int numBytes) {

        byte[] bytes = new byte[numBytes];
        // Always consumes numBytes, so the fixed-width fields that follow stay aligned. Too few
        // remaining bytes throws BufferUnderflowException without moving the position.
        byteBuf.get(bytes);
        String result = new String(bytes);

        // Truncate at the first null byte if found
        int nullPos = result.indexOf('\0');
        // Bytes 'A','B',0,'C' give "AB"; with no zero byte, all numBytes characters are kept.
        if (nullPos == 0) {
            result = "";
        } else if (nullPos > 0) {
            result = result.substring(0, nullPos);
        }

        return result;
    }

    private StringUtils() {
    }
}
