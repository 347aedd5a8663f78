/*
 * Integer severity levels 1 to 4; values() returns a copy, so callers cannot change the shared
 * array.
 */
package unnamed;

public final class Severity {
   public static final int ERROR = 1;
   public static final int WARNING = 2;
   public static final int OK = 3;
   public static final int INFO = 4;
   private static final int[] VALUES = new int[]{ERROR, WARNING, OK, INFO};

   public static int[] values() {
      return (int[])VALUES.clone();
   }
}
