/*
 * Packet whose command code is the empty string, with no data.
 */
package unnamed;

public final class EmptyCommand extends Packet
{
  public EmptyCommand()
  {
    this.command = "";
  }
}
