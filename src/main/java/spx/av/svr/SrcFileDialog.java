package spx.av.svr;

import java.awt.Window;

/**
 * The File source's dialog: the same controls as the Media Foundation file source, for object
 * SrcFile-N, or for the single multi-stream file source when the stream number is negative.
 */
public class SrcFileDialog extends SrcFileMFDialog {

   private static final String SRC_FILE_NAME = "SrcFile";
   private static final String MULTI_SRC_FILE_NAME = "SrcMultiFile";

   public SrcFileDialog(Window parent, boolean modal) {
      super(parent, modal);
   }

   @Override
   protected String objectName(int streamNum) {
      // As with recording, a negative number selects the one multi-stream object; otherwise
      // stream 3, for example, gives "SrcFile-3".
      if (streamNum < 0) {
         return MULTI_SRC_FILE_NAME;
      }
      return String.format("%s-%d", SRC_FILE_NAME, streamNum);
   }
}
