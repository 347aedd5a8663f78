/*
 * Checked exception with no message whose string form is a fixed name.
 */
package unnamed;

public final class DoNotProcessBonException extends Exception {
   public final String toString() {
      return "DoNotProcessCurrentBonException";
   }
}
