/*
 * Mutable holder of a total, payment type and note; toString leaves out the note.
 */
package unnamed;

public final class PaymentSummary {
   public double total;
   public String paymentType;
   public String note;

   public final String toString() {
      return (new StringBuilder("Suma : ")).append(this.total).append(" tipPlata : ").append(this.paymentType).toString();
   }
}
