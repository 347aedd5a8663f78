/*
 * Packet with command code "63" that carries no data payload.
 */
package unnamed;

public final class InfoCommand extends Packet
{
  public InfoCommand()
  {
    this.command = "63";
  }
}
