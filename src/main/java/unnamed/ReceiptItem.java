/*
 * Serializable receipt line of name, price, quantity, an adaos amount and a one-character codTva.
 * Price and quantity are normalised through NumberFormatUtils on every set. This includes
 * construction, since the constructors call the setters.
 */
package unnamed;

import java.io.Serializable;

public final class ReceiptItem implements Serializable {

    private String name;
    private double price;
    private double quantity;
    private double adaos;
    private char codTva;

    public ReceiptItem(String name, double price, double quantity, double adaos, char codTva) {
        this.setName(name);
        this.setPrice(price);
        this.setQuantity(quantity);
        this.setAdaos(adaos);
        this.setCodTva(codTva);
    }

    /**
     * Shorthand with adaos fixed at 0.0, which also keeps adaos out of toString.
     */
    public ReceiptItem(String name, double price, double quantity, char codTva) {
        this(name, price, quantity, 0.0D, codTva);
    }

    public final void setCodTva(char codTva) {
        this.codTva = codTva;
    }

    public final char getCodTva() {
        return this.codTva;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final double getPrice() {
        return this.price;
    }

    /**
     * Formats with formatShort and parses the text back, so the stored price keeps only the
     * precision that formatter produces.
     */
    public final void setPrice(double price) {
        this.price = StringHelper.parseDouble(NumberFormatUtils.formatShort(price));
    }

    public final double getQuantity() {
        return this.quantity;
    }

    /**
     * Same round trip as setPrice but through formatDecimal, so quantity may keep a different
     * precision from price.
     */
    public final void setQuantity(double quantity) {
        this.quantity = StringHelper.parseDouble(NumberFormatUtils.formatDecimal(quantity));
    }

    public final double getAdaos() {
        return this.adaos;
    }

    /**
     * Stored exactly as given, unlike price and quantity.
     */
    public final void setAdaos(double adaos) {
        this.adaos = adaos;
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("Produs nume = " + this.name);
        sb.append(", price = " + this.price);
        sb.append(", quantity = " + this.quantity);
        // Adaos is printed only when non-zero, so items built with the four-argument constructor
        // print without it.
        sb.append(this.adaos != 0.0D ? ", adaos = " + this.adaos : "");
        sb.append(", tva = " + this.codTva);
        return sb.toString();
    }
}
