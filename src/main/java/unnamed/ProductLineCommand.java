/*
 * Builds command "73", which sells one product line. The data is the quantity with 3 decimals
 * padded with '0' to 9, the price with 2 decimals padded to 10, and a one-character tax group.
 * Then come the name padded with spaces to 24 and the barcode padded with '0' to 13.
 */
package unnamed;

public final class ProductLineCommand extends Packet
{
  private String productName;

  @Override
  public String toString()
  {
    return this.productName;
  }

  public ProductLineCommand(double price, double qty, String productName, String codBare, String taxGroup)
  {
    this.command = "73";
    // The name is stored before padding, so toString returns the caller's text.
    this.productName = productName;
    long scaledQuantity = EcrHelper.roundScaled(qty, 3);
    String quantity = String.valueOf(scaledQuantity);
    quantity = EcrHelper.padString(9, quantity, Character.valueOf('0'), true);
    String payload = "";
    payload = payload + quantity;
    long scaledPrice = EcrHelper.roundScaled(price, 2);
    String priceText = String.valueOf(scaledPrice);
    priceText = EcrHelper.padString(10, priceText, Character.valueOf('0'), true); //pretul
    payload = payload + priceText;

    // A tax group is padded with '1' to one character.
    payload = payload + EcrHelper.padString(1, taxGroup, Character.valueOf('1'), true);

    productName = EcrHelper.padString(24, productName, Character.valueOf(' '), false);
    payload = payload + productName;
    codBare = EcrHelper.padString(13, codBare, Character.valueOf('0'), false);
    payload = payload + codBare;
    this.data = payload.getBytes();
    // The log line shows the padded name and barcode, and the price and quantity as scaled
    // integers.
    this.logDetails = ("Produs: " + productName + " codBare: " + codBare + " price: " + scaledPrice + " quantity :" + scaledQuantity);
  }
}
