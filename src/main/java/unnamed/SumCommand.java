/*
 * Builds command "81". The data is type padded with '0' to one character, then the amount scaled
 * with 2 decimals and padded with '0' to 11. getSuma returns the unscaled amount as given.
 */
package unnamed;

public final class SumCommand extends Packet
{
  private double suma;

  public SumCommand(String type, double suma)
  {
    this.suma = suma;
    this.command = "81";
    type = EcrHelper.padString(1, type, Character.valueOf('0'), true);
    type = type + EcrHelper.padString(11, String.valueOf(EcrHelper.roundScaled(suma, 2)), Character.valueOf('0'), true);
    this.data = type.getBytes();
  }

  public final double getSuma()
  {
    return this.suma;
  }
}
