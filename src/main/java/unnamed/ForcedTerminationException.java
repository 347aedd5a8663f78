/*
 * Checked exception thrown by send and readResponse when reconnecting gives up.
 */
package unnamed;

public final class ForcedTerminationException extends Exception {
   public final String toString() {
      return "Forced Termination";
   }
}
