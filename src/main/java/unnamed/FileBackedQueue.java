/*
 * List of OrderItems persisted through EcrHelper at the given path: loaded when constructed and
 * saved after every add and remove.
 */
package unnamed;

import java.util.List;

public final class FileBackedQueue {
   private String path;
   private List<OrderItem> items;

   public FileBackedQueue(String path) {
      if(path == null) {
         throw new NullPointerException();
      } else {
         this.path = path;
         this.items = EcrHelper.loadList(this.path);
      }
   }

   // Blocks until the queue holds at least one item, then returns the first one without removing it
   public final OrderItem take() {
      OrderItem item;
      // Polls every 50 ms without the lock; the caller must remove the item after handling it, or
      // take keeps returning it.
      while((item = this.items.size() > 0?(OrderItem)this.items.get(0):null) == null) {
         try {
            Thread.sleep(50L);
         } catch (Throwable e) {
            ;
         }
      }

      return item;
   }

   public final synchronized void add(OrderItem item) {
      if(item != null) {
         this.items.add(item);
         this.save();
      }

   }

   /**
    * Matches by OrderItem ID; the file is saved even if nothing was removed.
    */
   public final synchronized void remove(OrderItem item) {
      this.items.remove(item);
      this.save();
   }

   public final synchronized void save() {
      EcrHelper.saveCollection(this.items, this.path);
   }

   public final String toString() {
      StringBuilder builder = new StringBuilder();

      for(Object item : this.items) {
         builder.append(item);
      }

      return builder.toString();
   }
}
