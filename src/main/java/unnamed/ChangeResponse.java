/*
 * Parses a response frame. When the frame has no error and the text from readText(2, 12) is
 * decimal, amount holds that number divided by 100. Otherwise amount stays null.
 */
package unnamed;

public final class ChangeResponse extends ResponseParser
{
  public Double amount;

  public ChangeResponse(byte[] response)
  {
    super(response);
    if (!this.error)
    {
      String value = readText(2, 12);

      System.out.println("Rest de plata: " + value);

      if (Validator.isDecimal(value))
      {
        this.amount = Double.parseDouble(value);
        // The division puts the decimal point back, so the text "1250" gives 12.5.
        this.amount /= 100.0D;
      }
    }
  }
}
