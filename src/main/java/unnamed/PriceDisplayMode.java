/*
 * Two modes, each with a display text and forced digit counts for price, payment and incarca
 * values: 0 for all three when denominated, 2 for all three in the other mode.
 */
package unnamed;

public enum PriceDisplayMode {
   PRICE_DENOMINATED("Pretul este denominat", 0, 0, 0),
   PRICE_SELLTEXT_COMPATIBLE("Pretul nu e denominat (compatibilitate SellText)", 2, 2, 2);
   private String text;
   private int priceForcedDigits;
   private int paymentForcedDigits;
   private int incarcaForcedDigits;

   /**
    * Fields are assigned out of order but by name; new constants must pass the digits as price,
    * payment, incarca.
    */
   private PriceDisplayMode(String text, int priceForcedDigits, int paymentForcedDigits, int incarcaForcedDigits) {
      this.text = text;
      this.incarcaForcedDigits = incarcaForcedDigits;
      this.paymentForcedDigits = paymentForcedDigits;
      this.priceForcedDigits = priceForcedDigits;
   }

   public final int getIncarcaForcedDigits() {
      return this.incarcaForcedDigits;
   }

   public final int getPaymentForcedDigits() {
      return this.paymentForcedDigits;
   }

   public final int getPriceForcedDigits() {
      return this.priceForcedDigits;
   }

   public final String getText() {
      return this.text;
   }

   public final String toString() {
      return this.text;
   }
}
