/*
 * Shared constant byte frames, plus builders for a short and a long frame shape that differ from
 * the constants only in one value-dependent byte.
 */
package unnamed;

public final class EcrFrames {
   public static final byte[] ACK = new byte[]{6};
   public static final byte[] PAD_FRAME = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 19, 19, 19, -1, -1, -1, -1, -1};
   public static final byte[] TAG_A;
   public static final byte[] TAG_B;
   public static final byte[] LONG_INIT_FRAME;

   static {
      byte[] nakFrame = new byte[]{-1, 21};
      byte[] marker = new byte[]{-2, -2};
      byte[] shortFrameOne = new byte[]{-1, 17, 17, 48, 49};
      LONG_INIT_FRAME = new byte[]{-1, -1, -1, -1, -1, 17, 17, 48, 49, -1, -1, -1, -1, -1};
      TAG_A = new byte[]{17, 17, 48, 49};
      TAG_B = new byte[]{19, 19, 19};
   }

   // The last byte carries the value as an ASCII digit
   public static final byte[] buildShortFrame(int value) {
      // Value 1 gives 49; values outside 0 to 9 give bytes that are not digits.
      byte code = (byte)(value + 48);
      return new byte[]{-1, 17, 17, 48, code};
   }

   /**
    * buildLongFrame(1) returns the same bytes as LONG_INIT_FRAME.
    */
   public static final byte[] buildLongFrame(int value) {
      byte code = (byte)(value + 48);
      return new byte[]{-1, -1, -1, -1, -1, 17, 17, 48, code, -1, -1, -1, -1, -1};
   }
}
