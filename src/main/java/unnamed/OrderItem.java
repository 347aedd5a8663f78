package unnamed;

import java.io.Serializable;
import java.util.UUID;

public class OrderItem implements Serializable {
   /**
    * Fixed serial ID so saved queues stay readable; changing it breaks loading older files.
    */
   public static final long serialVersionUID = -1111111111111111111L;
   /**
    * A fresh random ID per instance is the only equality key; copies made by deserialization keep
    * it, and hashCode is derived from it, so hash-based collections match them.
    */
   private final UUID ID = UUID.randomUUID();
   public int idOrder = -1;

   public int getIdOrder() {
      return this.idOrder;
   }

   public final boolean equals(Object obj) {
      if(obj == this) {
         return true;
      } else if(obj == null || obj.getClass() != this.getClass()) {
         return false;
      } else {
         OrderItem other = (OrderItem)obj;
         return this.ID.equals(other.ID);
      }
   }

   public int hashCode() {
      return this.ID.hashCode();
   }
}
