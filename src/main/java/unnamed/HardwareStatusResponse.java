/*
 * Parses a response and, when there is no error, prints the text from readText(2, 13) under a
 * fiscal series label.
 */
package unnamed;

public final class HardwareStatusResponse extends ResponseParser
{
  public HardwareStatusResponse(byte[] response)
  {
    super(response);
    if (!this.error)
    {
      System.out.println(">>> CheckHardwareResponse <<<");
      System.out.println("Serie fiscala : " + readText(2, 13));
    }
  }
}
