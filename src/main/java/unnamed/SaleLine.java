/*
 * Mutable, serializable record of one sale line. Its only derived value is returPending, which the
 * constructor seeds with the absolute line value and no other setter updates, so changing quantity
 * or a unit price leaves it unchanged until setReturPending is called. departament, grupa and
 * cotaTva have no setters and stay as constructed.
 */
package unnamed;

import java.io.Serializable;

public final class SaleLine implements Serializable {
   private String product;
   private double quantity;
   private double ppuDupaDiscount;
   private double ppuOriginal;
   private double discountUnitar;
   private double cotaTva;
   private int cod;
   private String departament;
   private String codTva;
   private String numeSectie;
   private String unitateMasura;
   private int grupa;
   private double returPending;
   /**
    * Changing this value makes streams written with the old value fail to deserialize with
    * InvalidClassException.
    */
   public static final long serialVersionUID = -8871460794490181402L;

   public final double getReturPending() {
      return this.returPending;
   }

   public final void setReturPending(double returPending) {
      this.returPending = returPending;
   }

   /**
    * Same-typed arguments are told apart only by position, e.g. ppuDupaDiscount, ppuOriginal and
    * discountUnitar, so swapping them still compiles.
    */
   public SaleLine(String product, double quantity, double ppuDupaDiscount, double ppuOriginal, double discountUnitar, int cod, String departament, int grupa, String codTva, double cotaTva, String numeSectie, String unitateMasura) {
      this.product = product;
      this.quantity = quantity;
      this.ppuDupaDiscount = ppuDupaDiscount;
      this.cod = cod;
      this.departament = departament;
      this.grupa = grupa;
      this.codTva = codTva;
      this.ppuOriginal = ppuOriginal;
      this.discountUnitar = discountUnitar;
      this.cotaTva = cotaTva;
      this.numeSectie = numeSectie;
      this.unitateMasura = unitateMasura;
      // Absolute value keeps it non-negative for negative quantities or prices: quantity -2 at 3.5
      // gives 7.0.
      this.setReturPending(Math.abs(ppuDupaDiscount * quantity));
   }

   public final double getCotaTva() {
      return this.cotaTva;
   }

   public final double getDiscountUnitar() {
      return this.discountUnitar;
   }

   public final void setDiscountUnitar(double discountUnitar) {
      this.discountUnitar = discountUnitar;
   }

   public final double getPpuOriginal() {
      return this.ppuOriginal;
   }

   public final void setPpuOriginal(double ppuOriginal) {
      this.ppuOriginal = ppuOriginal;
   }

   public final int getCod() {
      return this.cod;
   }

   public final void setCod(int cod) {
      this.cod = cod;
   }

   public final double getPpuDupaDiscount() {
      return this.ppuDupaDiscount;
   }

   public final void setPpuDupaDiscount(double ppuDupaDiscount) {
      this.ppuDupaDiscount = ppuDupaDiscount;
   }

   public final String getProduct() {
      return this.product;
   }

   public final void setProduct(String product) {
      this.product = product;
   }

   public final double getQuantity() {
      return this.quantity;
   }

   public final void setQuantity(double quantity) {
      this.quantity = quantity;
   }

   public final String getDepartament() {
      return this.departament;
   }

   public final int getGrupa() {
      return this.grupa;
   }

   public final String getCodTva() {
      return this.codTva;
   }

   public final void setCodTva(String codTva) {
      this.codTva = codTva;
   }

   /**
    * Leaves out ppuOriginal, discountUnitar, cotaTva, numeSectie, unitateMasura and returPending;
    * the ppu shown is ppuDupaDiscount.
    */
   public final String toString() {
      return (new StringBuilder("Product : ")).append(this.product).append(" quantity : ").append(this.quantity).append(" ppu : ").append(this.ppuDupaDiscount).append(" cod : ").append(this.cod).append(" departament : ").append(this.departament).append(" grupa : ").append(this.grupa).append(" codTva : ").append(this.codTva).toString();
   }

   public final String getNumeSectie() {
      return this.numeSectie;
   }

   public final void setNumeSectie(String numeSectie) {
      this.numeSectie = numeSectie;
   }

   public final String getUnitateMasura() {
      return this.unitateMasura;
   }

   public final void setUnitateMasura(String unitateMasura) {
      this.unitateMasura = unitateMasura;
   }
}
