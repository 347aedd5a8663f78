/*
 * Parses a software status response and, when there is no error, prints the receipt number, the
 * open flag, the tax changes and the subtotal. getReceiptNumber returns readText(16, 21).
 * isReceiptOpen is true only when data[38] is the character '1'.
 */
package unnamed;

public final class SoftwareStatusResponse extends ResponseParser
{
  public SoftwareStatusResponse(byte[] response)
  {
    super(response);
    if (!this.error)
    {
      System.out.println(">>> CheckSoftwareResponse <<<");
      System.out.println("Nr bon fiscal curent : " + getReceiptNumber());
      System.out.println("Receipt is open : " + isReceiptOpen());
      System.out.println("Schimbari taxa : " + readText(56, 57));
      System.out.println("Current subtotal : " + readText(28, 37));
    }
  }

  public final String getReceiptNumber()
  {
    return readText(16, 21);
  }

  public final boolean isReceiptOpen()
  {
    // This reads data directly instead of through readText, so data shorter than 39 bytes throws
    // ArrayIndexOutOfBoundsException.
    int i = this.data[38];
    char c = (char)i;
    if (c == '1') {
      return true;
    }
    return false;
  }
}
