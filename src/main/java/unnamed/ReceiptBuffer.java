/*
 * Wraps the shared item list with paused and enabled flags.
 */
package unnamed;

import java.util.Vector;

public final class ReceiptBuffer {
   Vector items;
   boolean paused = false;
   boolean enabled = true;

   public ReceiptBuffer(Vector items) {
      this.items = items;
   }
}
